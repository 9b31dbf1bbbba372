/*
 * Caches one saved card row's views and the CvvTextWatcher now on its CVV input, so a rebind can
 * remove that watcher before adding another.
 */
package app.payment.ui;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class SavedCardHolder {
    public LinearLayout container;
    public TextView nameView;
    public EditText cvvInput;
    public ImageView logoView;
    public ImageView deleteIcon;
    public TextView labelView;
    public CvvTextWatcher cvvWatcher;
}
