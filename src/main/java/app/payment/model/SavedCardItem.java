package app.payment.model;

/** A saved card: id, token, card type (brand), masked title and the CVV typed for it. */
public class SavedCardItem {
    public int id;
    public String token;
    public String cardType;
    public String title;
    /**
     * Starts empty, not null, until a CVV is typed.
     */
    public String cvv = "";
}
