package app.payment.model;

/** A card brand (network) with the host-relative path of its logo. */
public class CardBrand {
    /**
     * Final fields, so a brand cannot change after construction.
     */
    public final String name;
    public final String logoPath;

    public CardBrand(String name, String logoPath) {
        this.name = name;
        this.logoPath = logoPath;
    }
}
