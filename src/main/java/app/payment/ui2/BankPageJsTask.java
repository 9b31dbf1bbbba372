/*
 * Runnable work items for the bank page, each picked by the action code. Codes 0, 1 and 3 call
 * JavaScript helper functions inside the page's WebView, code 2 advances a progress counter on the
 * calling thread, and codes 4, 5 and the default reshape the OTP popup's message, input and
 * buttons. Each script wraps its helper in a try/catch that reports errors to
 * PwePayStatus.pweExceptionFound, and its return value goes to a DiscardingValueCallback tagged
 * with a per-script number. The view-changing branches touch Android widgets, so they must run on
 * the UI thread.
 */
package app.payment.ui2;

import android.view.View;

import com.easebuzz.payment.kit.PWEBankPageActivity;

import tasks.DelayedTask;

public final class BankPageJsTask implements Runnable {
    public final PWEBankPageActivity activity;
    public final int action;

    public BankPageJsTask(final PWEBankPageActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                try {
                    // Any exception thrown while starting the script is swallowed; errors inside
                    // the script are caught in JavaScript and reported through PwePayStatus.
                    this.activity.webView.evaluateJavascript("try{ pwe_find_submit_field(); } catch(error){ PwePayStatus.pweExceptionFound(error);};", new DiscardingValueCallback(0));
                } catch (Exception unused) {
                }
                return;
            }
            case 1: {
                try {
                    this.activity.webView.evaluateJavascript("try { pwe_check_otp_exists_in_field(); } catch(error){ PwePayStatus.pweExceptionFound(error);};", new DiscardingValueCallback(1));
                } catch (Exception unused2) {
                }
                return;
            }
            case 2: {
                // Steps the progress counter up to 100, posting a UI update for each step
                while (true) {
                    // From a progress of 0 the loop runs 100 steps of about 170 ms each, roughly
                    // 17 seconds, and it ends as soon as progress reaches 100, whoever sets it
                    // there.
                    int i = activity.progress;
                    if (i < 100) {
                        activity.progress = i + 1;
                        // The DelayedTask wrapping this runnable with code 4 runs on the handler's
                        // thread, not on the thread that is sleeping here.
                        activity.handler.post(new DelayedTask(this, 4));
                        try {
                            // Sleeping blocks the calling thread for each step; an interrupt only
                            // prints its trace and the loop goes on to the next step.
                            Thread.sleep(170);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        return;
                    }
                }
            }
            case 3: {
                try {
                    // otp is spliced into a single-quoted JS string, so a value containing a quote
                    // would break the script.
                    activity.webView.evaluateJavascript("try { pwe_submit_otp('" + activity.otp + "'); } catch(error){ PwePayStatus.pweExceptionFound(error);};", new DiscardingValueCallback(3));
                } catch (Exception unused3) {
                }
                return;
            }
            case 4: {
                // Shows the submitting state: the input, submit and manual buttons are hidden and
                // only a Close button remains.
                activity.otpMessage.setText("Submitting the OTP, Please wait....");
                activity.otpInput.setVisibility(View.GONE);
                activity.otpSubmit.setVisibility(View.GONE);
                activity.manualButton.setVisibility(View.GONE);
                activity.closeButton.setText("Close");
                activity.closeButton.setVisibility(View.VISIBLE);
                return;
            }
            case 5: {
                // Same message as code 4, but the input, submit and manual buttons stay visible
                // and the close button is labelled Cancel, so the user can still act.
                activity.otpMessage.setText("Submitting the OTP, Please wait....");
                activity.otpInput.setVisibility(View.VISIBLE);
                activity.otpSubmit.setVisibility(View.VISIBLE);
                activity.manualButton.setVisibility(View.VISIBLE);
                activity.closeButton.setText("Cancel");
                activity.closeButton.setVisibility(View.VISIBLE);
                return;
            }
            default: {
                // Any other code tells the user to copy the OTP and leaves only the Close button.
                activity.otpMessage.setText("Copy OTP and close the popup.");
                activity.otpInput.setVisibility(View.GONE);
                activity.otpSubmit.setVisibility(View.GONE);
                activity.manualButton.setVisibility(View.GONE);
                activity.closeButton.setText("Close");
                activity.closeButton.setVisibility(View.VISIBLE);
                return;
            }
        }
    }
}
