package app.payment.model;

/** A selectable item or cashback coupon: name, logo, card number, amount and selected (1/0). */
public class PaymentDetails {
    public String name;
    public String logoUrl;
    public String cardNumber;
    public double amount;
    /**
     * An int flag: 1 means selected and 0 means not. Adapters test both values.
     */
    public int selected;
}
