package app.payment.ui2;

import com.easebuzz.payment.kit.PWEBankPageActivity;

import tasks.DelayedTask;

/**
 * Runs one of several bank-page actions chosen by the action code; codes 4 and above touch views,
 * so those must run on the UI thread.
 */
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
                    // Exceptions thrown by the page script are caught inside the script and handed
                    // to PwePayStatus.pweExceptionFound, so they never escape evaluateJavascript.
                    this.activity.c.evaluateJavascript("try{ pwe_find_submit_field(); } catch(error){ PwePayStatus.pweExceptionFound(error);};", new DiscardingValueCallback(0));
                } catch (Exception unused) {
                }
                return;
            }
            case 1: {
                try {
                    this.activity.c.evaluateJavascript("try { pwe_check_otp_exists_in_field(); } catch(error){ PwePayStatus.pweExceptionFound(error);};", new DiscardingValueCallback(1));
                } catch (Exception unused2) {
                }
                return;
            }
            case 2: {
                // Steps the progress counter up to 100, posting a UI update for each step
                while (true) {
                    PWEBankPageActivity pWEBankPageActivity = this.activity;
                    int i = pWEBankPageActivity.Z;
                    if (i < 100) {
                        pWEBankPageActivity.Z = i + 1;
                        // View updates cannot happen on this worker thread, so each step is posted
                        // to the handler instead.
                        pWEBankPageActivity.i0.post(new DelayedTask(this, 4));
                        try {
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
                PWEBankPageActivity pWEBankPageActivity2 = this.activity;
                try {
                    // f0 is spliced into a single-quoted JS string, so a value containing a quote
                    // would break the script.
                    pWEBankPageActivity2.c.evaluateJavascript("try { pwe_submit_otp('" + pWEBankPageActivity2.f0 + "'); } catch(error){ PwePayStatus.pweExceptionFound(error);};", new DiscardingValueCallback(3));
                } catch (Exception unused3) {
                }
                return;
            }
            case 4: {
                PWEBankPageActivity pWEBankPageActivity3 = this.activity;
                pWEBankPageActivity3.M.setText("Submitting the OTP, Please wait....");
                // Visibility 8 is GONE and 0 is VISIBLE.
                pWEBankPageActivity3.c0.setVisibility(8);
                pWEBankPageActivity3.a0.setVisibility(8);
                pWEBankPageActivity3.N.setVisibility(8);
                pWEBankPageActivity3.O.setText("Close");
                pWEBankPageActivity3.O.setVisibility(0);
                return;
            }
            case 5: {
                PWEBankPageActivity pWEBankPageActivity4 = this.activity;
                pWEBankPageActivity4.M.setText("Submitting the OTP, Please wait....");
                // Shows the hidden views again and turns the button back into "Cancel", undoing
                // case 4.
                pWEBankPageActivity4.c0.setVisibility(0);
                pWEBankPageActivity4.a0.setVisibility(0);
                pWEBankPageActivity4.N.setVisibility(0);
                pWEBankPageActivity4.O.setText("Cancel");
                pWEBankPageActivity4.O.setVisibility(0);
                return;
            }
            default: {
                PWEBankPageActivity pWEBankPageActivity5 = this.activity;
                pWEBankPageActivity5.M.setText("Copy OTP and close the popup.");
                pWEBankPageActivity5.c0.setVisibility(8);
                pWEBankPageActivity5.a0.setVisibility(8);
                pWEBankPageActivity5.N.setVisibility(8);
                pWEBankPageActivity5.O.setText("Close");
                pWEBankPageActivity5.O.setVisibility(0);
                return;
            }
        }
    }
}
