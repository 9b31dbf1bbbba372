package app.payment.ui2;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.payment.config.DeviceConfig;

/**
 * A payment screen with one input whose background follows focus on TV devices
 * (FocusBackgroundListener2, kind 3).
 */
public class TvBaseFragment extends Fragment {
    public DeviceConfig prefs;
    public View inputField;

    /**
     * A later call replaces inputField. The earlier field keeps its focus listener.
     */
    public final void bindInput(View field) {
        inputField = field;
        field.setOnFocusChangeListener(new FocusBackgroundListener2(this, 3));
    }
}
