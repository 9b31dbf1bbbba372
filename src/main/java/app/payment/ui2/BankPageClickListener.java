/*
 * Handles clicks on the bank page's OTP popup and its cancel dialog. The action code given at
 * construction chooses what a click does: codes 0 and 1 close the OTP popup, code 2 reports a back
 * press as the page's result, and any other code only dismisses the cancel dialog.
 */
package app.payment.ui2;

import android.view.View;

import com.easebuzz.payment.kit.PWEBankPageActivity;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public final class BankPageClickListener implements View.OnClickListener {
    /**
     * Selects the switch branch in onClick; any value other than 0, 1 and 2 falls to the default.
     */
    public final int action;
    public final PWEBankPageActivity activity;

    public BankPageClickListener(final PWEBankPageActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final PWEBankPageActivity activity = this.activity;
        switch (this.action) {
            case 0: {
                // Runs stopAutoOtp only when autoOtp is set; autoOtp is cleared when SMS retrieval fails to start.
                if (activity.autoOtp) {
                    PWEBankPageActivity.stopAutoOtp(activity);
                }
                activity.hideOtpPopup();
                return;
            }
            case 1: {
                try {
                    final Timer timer = activity.otpTimer;
                    if (timer != null) {
                        // The timer is cancelled before the popup is hidden so its scheduled tasks
                        // are dropped; any exception in this branch is swallowed so the click
                        // never crashes.
                        timer.cancel();
                    }
                    activity.hideOtpPopup();
                }
                catch (Exception ex) {}
                return;
            }
            case 2: {
                // If the put fails, the JSON object stays empty and finishWithResult is still called with it.
                final JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("error", "User pressed back button on bank page.");
                }
                catch (JSONException ex2) {
                    ex2.printStackTrace();
                }
                // Result code 0 with the bank_back_pressed key hands the JSON error text back
                // through finishWithResult, and only then is the cancel dialog closed.
                activity.finishWithResult(0, "bank_back_pressed", jsonObject.toString());
                activity.cancelDialog.dismiss();
                return;
            }
            default: {
                activity.cancelDialog.dismiss();
                return;
            }
        }
    }
}
