package app.payment.model;

/** A bank row (net banking / card issuer): code, display name and host-relative logo path. */
public class BankItem {
    /**
     * All fields start null; this class never sets them.
     */
    public String code;
    public String name;
    public String logoPath;
}
