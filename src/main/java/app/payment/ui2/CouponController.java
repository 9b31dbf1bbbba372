package app.payment.ui2;

import com.easebuzz.payment.kit.PWECouponsActivity;

/**
 * Target of the option list's ActionCallback: a tapped option opens its screen in activity;
 * messageHelper tells the user when that fails.
 */
public final class CouponController {
    public final PWECouponsActivity activity;
    public final CouponHelper messageHelper;

    /**
     * messageHelper shows its toasts in the same activity.
     */
    public CouponController(PWECouponsActivity activity) {
        this.activity = activity;
        this.messageHelper = new CouponHelper(activity);
    }
}
