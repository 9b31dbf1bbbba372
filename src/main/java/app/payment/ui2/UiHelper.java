/*
 * Extends CouponHelper with a DeviceConfig built from the same context and exposes five
 * CouponHelper helpers under other names. Each method only forwards its arguments.
 */
package app.payment.ui2;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import app.payment.config.DeviceConfig;

/** The kit helper as the dialogs and list screens name it; config is the pwe_* preferences. */
public class UiHelper extends CouponHelper {
    public final DeviceConfig config;

    public UiHelper(Context context) {
        super(context);
        config = new DeviceConfig(context, 19);
    }

    public void configureInput(EditText editText) {
        configureEditText(editText);
    }

    /**
     * Same target as configureInput, so either name gives the same result.
     */
    public void setupEditText(EditText editText) {
        configureEditText(editText);
    }

    public void loadIcon(String url, ImageView view, int placeholderRes) {
        loadImage(url, view, placeholderRes);
    }

    public void applyTvButtonStyle(Button button) {
        styleTvButton(button);
    }

    public void applyTvListStyle(ListView listView) {
        adjustListView(listView);
    }
}
