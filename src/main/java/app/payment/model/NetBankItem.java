package app.payment.model;

/** A UPI app row: id, display name, Android package, host-relative logo path, name shown or not. */
public class NetBankItem {
    public String id;
    public String name;
    public String packageName;
    public String logoPath;
    /**
     * Defaults to false, so the name is hidden unless set.
     */
    public boolean showName;
}
