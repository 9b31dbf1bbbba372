/*
 * Swaps an input field's background as it gains or loses focus, for one of four screen types
 * picked by kind. Each case casts owner to its screen and checks the device type that screen
 * holds. Only on TV does it set the focus drawable when focused and the bottom-line drawable when
 * not; on other devices it does nothing. Owner and kind must match, or the cast throws a
 * ClassCastException.
 */
package app.payment.ui2;

import android.view.View;

import com.easebuzz.payment.kit.R;

public final class FocusBackgroundListener2 implements View.OnFocusChangeListener {
    public final int kind;
    public final Object owner;

    public FocusBackgroundListener2(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View v, boolean focused) {
        switch (kind) {
            // Kind 0 is what CancelReasonFragment passes for its other-reason input.
            case 0:
                CancelReasonFragment cancelReasonFragment = (CancelReasonFragment) owner;
                if (cancelReasonFragment.prefs.getDeviceType().equals("TV")) {
                    if (focused) {
                        cancelReasonFragment.otherReasonInput.setBackground(cancelReasonFragment.getActivity().getResources().getDrawable(R.drawable.btn_bg_focus));
                    } else {
                        cancelReasonFragment.otherReasonInput.setBackground(cancelReasonFragment.getActivity().getResources().getDrawable(R.drawable.textbox_bottom_line));
                    }
                }
                break;
            case 1:
                DebitCardFragment debitCardFragment = (DebitCardFragment) owner;
                // This screen reads its drawables through the fragment's own getResources rather
                // than through its activity.
                if (debitCardFragment.deviceInfo.getDeviceType().equals("TV")) {
                    if (focused) {
                        debitCardFragment.inputField.setBackground(debitCardFragment.getResources().getDrawable(R.drawable.btn_bg_focus));
                    } else {
                        debitCardFragment.inputField.setBackground(debitCardFragment.getResources().getDrawable(R.drawable.textbox_bottom_line));
                    }
                }
                break;
            case 2:
                // Unlike the fragment cases, the dialog helper gets its resources from the
                // activity field it holds.
                CouponDialogHelper couponDialogHelper = (CouponDialogHelper) owner;
                if (couponDialogHelper.deviceConfig.getDeviceType().equals("TV")) {
                    if (focused) {
                        couponDialogHelper.couponEditText.setBackground(couponDialogHelper.activity.getResources().getDrawable(R.drawable.btn_bg_focus));
                    } else {
                        couponDialogHelper.couponEditText.setBackground(couponDialogHelper.activity.getResources().getDrawable(R.drawable.textbox_bottom_line));
                    }
                }
        // The break keeps a dialog-helper owner out of the TvBaseFragment cast below.
        break;

            // Every kind above 2, or below 0, treats owner as a TvBaseFragment.
            default:
                TvBaseFragment tvBaseFragment = (TvBaseFragment) owner;
                if (tvBaseFragment.prefs.getDeviceType().equals("TV")) {
                    if (focused) {
                        tvBaseFragment.inputField.setBackground(tvBaseFragment.getActivity().getResources().getDrawable(R.drawable.btn_bg_focus));
                    } else {
                        tvBaseFragment.inputField.setBackground(tvBaseFragment.getActivity().getResources().getDrawable(R.drawable.textbox_bottom_line));
                    }
                }
        }
    }
}
