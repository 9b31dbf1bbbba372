package checkout;

import androidx.fragment.app.Fragment;

import com.easebuzz.payment.kit.PWECouponsActivity;

/**
 * A checkout screen that lists cashback coupons; screen is the checkout that opens a coupon's
 * details view.
 */
public abstract class CouponListHandler extends Fragment {
    /**
     * Not assigned in this class, so null until set.
     */
    public PWECouponsActivity screen;
}
