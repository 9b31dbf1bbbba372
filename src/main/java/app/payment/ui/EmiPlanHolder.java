/*
 * Caches the plan name, EMI amount and total views and the clickable layout of one EMI plan row.
 */
package app.payment.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class EmiPlanHolder {
    public TextView nameView;
    public TextView rateView;
    public TextView feeView;
    public LinearLayout planLayout;
}
