/*
 * Click handler for the UPI screen, where the action code picks the control. Code 0 switches to
 * the QR option, 1 cancels the payment, 2 validates and submits the entered UPI ID, and any other
 * code switches back to the UPI ID option. Selection changes set selectedOption, move focus and
 * call updateOptionViews with a matching flag pattern.
 */
package app.payment.ui2;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.payment.util.AndroidUtils;

public final class UpiOptionClickListener implements View.OnClickListener {
    public final UpiFragment fragment;
    public final int action;

    public UpiOptionClickListener(final UpiFragment fragment, final int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0: {
                // Clearing and hiding the status text removes any message still showing before the
                // QR option is shown.
                fragment.upiStatusText.setText("");
                fragment.upiStatusText.setEnabled(false);
                fragment.upiStatusText.setVisibility(View.GONE);
                fragment.qrOptionView.requestFocus();
                fragment.selectedOption = "UPI_QR";
                fragment.updateOptionViews(false, false, true, false);
                return;
            }
            case 1: {
                // Cancel acts only when cancelEnabled is set; it re-enables submit and marks the
                // payment cancelled, which makes a later true status poll skip delivering the
                // result.
                if (fragment.cancelEnabled) {
                    fragment.submitEnabled = true;
                    fragment.paymentCancelled = true;
                    fragment.cancelPayment();
                }
                return;
            }
            case 2: {
                final AndroidUtils androidUtils = fragment.androidUtils;
                final FragmentActivity activity = fragment.getActivity();
                androidUtils.getClass();
                AndroidUtils.hideKeyboard(activity);
                final String viewType = fragment.viewType;
                boolean isValid;
                // The view type decides which input is checked: upiViewInput for upiview and
                // upiIdInput for any other value.
                if (viewType.equals("upiview")) {
                    isValid = UpiFragment.isValidUpiInput(fragment, fragment.upiViewInput);
                }
                else {
                    isValid = UpiFragment.isValidUpiInput(fragment, fragment.upiIdInput);
                }
                // submitEnabled is cleared before submitting so that repeated taps cannot start a
                // second payment; it is set again by the dismiss listener, a cancel, or a failed
                // initiate call.
                if (isValid && fragment.submitEnabled) {
                    fragment.submitEnabled = false;
                    fragment.submitUpiPayment();
                }
                return;
            }
            default: {
                fragment.selectedOption = "UPI_ID";
                fragment.upiIdOptionView.requestFocus();
                fragment.updateOptionViews(false, true, false, true);
                return;
            }
        }
    }
}
