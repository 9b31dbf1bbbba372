/*
 * Caches the title view and the row container of one inflated bank row in the row's tag.
 */
package app.payment.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class BankHolder {
    public TextView title;
    public LinearLayout container;
}
