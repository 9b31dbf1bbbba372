/*
 * Runs a given script in the bank page's WebView or, for the default code, shows that string as
 * the OTP popup message. Codes 0, 1 and 2 differ only in the DiscardingValueCallback tag they pass
 * and in exception handling: code 1 lets exceptions propagate to the caller, the others swallow
 * them.
 */
package app.payment.ui2;

import android.view.View;

import com.easebuzz.payment.kit.PWEBankPageActivity;

import java.util.Timer;

public final class JsEvalTask implements Runnable {
    public final PWEBankPageActivity activity;
    /**
     * Holds JavaScript source for codes 0 to 2, but plain message text for any other code.
     */
    public final String script;
    public final int action;

    public JsEvalTask(final PWEBankPageActivity activity, final String script, final int action) {
        this.action = action;
        this.activity = activity;
        this.script = script;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                try {
                    this.activity.webView.evaluateJavascript(this.script, new DiscardingValueCallback(2));
                } catch (Exception unused) {
                }
                return;
            }
            case 1: {
                this.activity.webView.evaluateJavascript(this.script, new DiscardingValueCallback(5));
                return;
            }
            case 2: {
                try {
                    this.activity.webView.evaluateJavascript(this.script, new DiscardingValueCallback(6));
                } catch (Exception unused2) {
                }
                return;
            }
            default: {
                final PWEBankPageActivity activity = this.activity;
                // The OTP timer is cancelled first so that nothing scheduled on it fires after the
                // popup switches to its final Close-only state.
                final Timer timer = activity.otpTimer;
                if (timer != null) {
                    timer.cancel();
                }
                activity.otpMessage.setText(this.script);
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
