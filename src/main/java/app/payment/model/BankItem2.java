package app.payment.model;

/** A debit-card bank row: its code and display name. */
public class BankItem2 {
    public String code;
    public String name;
    /**
     * The constructor sets all three fields, logoPath included.
     */
    public String logoPath;

    public BankItem2(String code, String name, String logoPath) {
        this.code = code;
        this.name = name;
        this.logoPath = logoPath;
    }
}
