package app.payment.model;

/** A discount code offered for the payment mode: the code and its description (shown as amount). */
public class CouponItem {
    public String code;
    /**
     * amount is text holding the description, not a number.
     */
    public String amount;
}
