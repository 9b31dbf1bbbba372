/*
 * Caches the name and logo views of one bank logo row in its tag.
 */
package app.payment.ui;

import android.widget.ImageView;
import android.widget.TextView;

public final class BankLogoHolder {
    public TextView nameView;
    public ImageView logoView;
}
