/*
 * Caches one coupon row's icon and title views for reuse.
 */
package app.payment.ui;

import android.widget.ImageView;
import android.widget.TextView;

public final class CouponHolder {
    public ImageView icon;
    public TextView title;
}
