package app.payment.model;

/** Checkout-wide state: how many items are selected, and the device type ("TV"/"NORMAL"). */
public class PaymentConfig {
    /**
     * Static fields are shared by the whole process. "NORMAL" matches DeviceConfig's default
     * device type.
     */
    public static int selectedCount;
    public static String deviceType = "NORMAL";
}
