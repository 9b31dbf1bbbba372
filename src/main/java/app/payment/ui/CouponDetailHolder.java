/*
 * Holds the views of one coupon detail row so an adapter can reuse them without repeated lookups.
 */
package app.payment.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class CouponDetailHolder {
    public TextView amount;
    public LinearLayout container;
    public ImageView icon;
    public TextView status;
    public TextView subtitle;
    public TextView title;
}
