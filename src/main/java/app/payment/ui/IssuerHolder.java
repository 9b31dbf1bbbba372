/*
 * Caches the name, logo and arrow views and the container of one issuer row.
 */
package app.payment.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class IssuerHolder {
    public TextView nameView;
    public ImageView logoView;
    public ImageView arrowView;
    public LinearLayout container;
}
