/*
 * Caches the container, icon, title and subtitle views of one EMI option row.
 */
package app.payment.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class EmiOptionHolder {
    public LinearLayout container;
    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
}
