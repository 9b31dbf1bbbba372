package app.payment.ui2;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.payment.util.AndroidUtils;

/**
 * One listener class for all UPI option buttons; the action code picks which button's behaviour
 * runs.
 */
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
                final UpiFragment upiFragment = this.fragment;
                upiFragment.upiStatusText.setText("");
                upiFragment.upiStatusText.setEnabled(false);
                // Clears and hides any earlier status message before switching to the QR option.
                upiFragment.upiStatusText.setVisibility(8);
                upiFragment.qrOptionView.requestFocus();
                upiFragment.selectedOption = "UPI_QR";
                upiFragment.updateOptionViews(false, false, true, false);
                return;
            }
            case 1: {
                final UpiFragment upiFragment2 = this.fragment;
                // Cancel does nothing unless cancelling is enabled; submitting is re-enabled so
                // the user can try again after the cancel.
                if (upiFragment2.cancelEnabled) {
                    upiFragment2.submitEnabled = true;
                    upiFragment2.paymentCancelled = true;
                    upiFragment2.cancelPayment();
                }
                return;
            }
            case 2: {
                final UpiFragment upiFragment3 = this.fragment;
                final AndroidUtils androidUtils = upiFragment3.androidUtils;
                final FragmentActivity activity = upiFragment3.getActivity();
                androidUtils.getClass();
                AndroidUtils.hideKeyboard(activity);
                final String viewType = upiFragment3.viewType;
                boolean isValid;
                // Validates whichever input field belongs to the current view type; any type other
                // than "upiview" uses upiIdInput.
                if (viewType.equals("upiview")) {
                    isValid = UpiFragment.isValidUpiInput(upiFragment3, upiFragment3.upiViewInput);
                }
                else {
                    isValid = UpiFragment.isValidUpiInput(upiFragment3, upiFragment3.upiIdInput);
                }
                if (isValid && upiFragment3.submitEnabled) {
                    // The flag is cleared before submitting so a double tap cannot send two
                    // payments; it is set again on failure or when the dialog is dismissed.
                    upiFragment3.submitEnabled = false;
                    upiFragment3.submitUpiPayment();
                }
                return;
            }
            default: {
                final UpiFragment upiFragment4 = this.fragment;
                upiFragment4.selectedOption = "UPI_ID";
                upiFragment4.upiIdOptionView.requestFocus();
                upiFragment4.updateOptionViews(false, true, false, true);
                return;
            }
        }
    }
}
