/*
 * Caches the name, amount and code views and the pay button of one coupon row.
 */
package app.payment.ui;

import android.widget.Button;
import android.widget.TextView;

public final class CouponHolder2 {
    public TextView nameView;
    public TextView amountView;
    public TextView codeView;
    public Button payButton;
}
