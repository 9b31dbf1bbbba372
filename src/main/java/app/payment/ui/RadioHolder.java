/*
 * Caches a radio option row's button, container and label for view reuse.
 */
package app.payment.ui;

import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

public final class RadioHolder {
    public RadioButton radio;
    public LinearLayout container;
    public TextView label;
}
