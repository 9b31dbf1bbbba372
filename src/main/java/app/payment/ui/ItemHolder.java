/*
 * Caches the check icon, container, logo and title views of a bank or UPI app row.
 */
package app.payment.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemHolder {
    public ImageView checkIcon;
    public LinearLayout container;
    public ImageView logo;
    public TextView title;
}
