package app.payment.model;

/** A net-banking spinner item; the spinner shows its name. */
public class BankOption {
    public String code;
    public String name;

    public BankOption(String code, String name) {
        this.code = code;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
