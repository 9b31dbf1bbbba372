/*
 * Kind 0 serves a saved card CVV field. Here owner is a SavedCardAdapter, view is a
 * SavedCardHolder, and the device type comes from the adapter's prefs. Every other kind serves a
 * plain EditText, with owner a PaymentFragment and the device type taken from the static
 * PaymentConfig.deviceType. Both paths put one drawable on the field while it has focus and
 * another when it loses focus, and on non-TV devices they leave it unchanged.
 */
package app.payment.ui;

import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.EditText;

import app.payment.ui2.PaymentFragment;
import app.payment.model.PaymentConfig;

// Swaps input backgrounds on focus when running on a TV device.
public final class FocusHandler implements View.OnFocusChangeListener {
    public final int kind;
    /**
     * owner and view are untyped and are cast only when focus changes, so a pairing that does not
     * match kind fails at that moment.
     */
    public final Object owner;
    public final Object view;

    public FocusHandler(int kind, Object owner, Object view) {
        this.kind = kind;
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onFocusChange(View focusView, boolean hasFocus) {
        switch (kind) {
            case 0:
                SavedCardAdapter adapter = (SavedCardAdapter) this.owner;
                if (adapter.prefs.getDeviceType().equals("TV")) {
                    SavedCardHolder holder = (SavedCardHolder) this.view;
                    if (hasFocus) {
                        // The CVV input is reached through the holder, so this follows whichever
                        // row the holder currently shows.
                        holder.cvvInput.setBackground(adapter.activity.getResources().getDrawable(2131165472));
                    } else {
                        holder.cvvInput.setBackground(adapter.activity.getResources().getDrawable(2131165334));
                    }
                }
                break;
            default:
                if (PaymentConfig.deviceType.equals("TV")) {
                    Fragment fragment = (PaymentFragment) this.owner;
                    View editView = (EditText) this.view;
                    if (hasFocus) {
                        // Resources come from the fragment here but from the adapter's activity in
                        // kind 0.
                        editView.setBackground(fragment.getResources().getDrawable(2131165472));
                    } else {
                        editView.setBackground(fragment.getResources().getDrawable(2131165334));
                    }
                }
                break;
        }
    }
}
