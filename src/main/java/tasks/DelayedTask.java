package tasks;

import android.view.View;

import app.payment.ui2.BankPageJsTask;
import app.payment.ui2.BaseFragment;
import app.payment.ui2.CouponHelper;
import app.payment.ui2.JsEvalTask;
import app.payment.ui2.PaymentCallback;
import app.payment.ui2.PollTask;
import app.payment.ui2.PollTimerTask;


import com.easebuzz.payment.kit.PWEBankPageActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;



/**
 * Work posted to a main-thread Handler by a timer or worker thread; kind picks the owner type:
 * 4 = BankPageJsTask (progress bar step), 5 = PollTimerTask (one OTP poll tick of the bank page),
 * 7 = PollTask (one insta-collect status request).
 */
public final class DelayedTask implements Runnable {
    // 4-8 digits that are not part of a decimal amount ("Rs 2400.00")
    private static final Pattern OTP = Pattern.compile("(?<!\\d\\.)\\b\\d{4,8}\\b(?!\\.\\d)");

    public final Object owner;
    public final int kind;

    public DelayedTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4: {
                PWEBankPageActivity page = ((BankPageJsTask) owner).activity;
                // Progress of 100 or more hides the bar; anything lower shows it.
                page.progressBar.setProgress(page.progress);
                page.progressBar.setVisibility(page.progress < 100 ? View.VISIBLE : View.GONE);
                return;
            }
            case 5: {
                PollTimerTask tick = (PollTimerTask) owner;
                PWEBankPageActivity page = tick.activity;
                if (page.otpTimer != tick.timer) {
                    // First tick after a page load: earlier pages' timers stop, and the OTP helper
                    // script is put into the new page if it has arrived (else BackgroundTask puts it in).
                    if (page.otpTimer != null) {
                        page.otpTimer.cancel();
                    }
                    page.otpTimer = tick.timer;
                    if (page.otpScript != null && !page.otpScript.isEmpty()) {
                        new JsEvalTask(page, page.otpScript, 0).run();
                    }
                }
                // With auto-OTP off, this tick stops the timer and nothing else runs.
                if (!page.autoOtp) {
                    tick.timer.cancel();
                } else if (!page.smsReceived) {
                    // Until an SMS arrives, each tick runs BankPageJsTask kinds 0 and 1, in that
                    // order.
                    new BankPageJsTask(page, 0).run();
                    new BankPageJsTask(page, 1).run();
                } else {
                    // Cancelled first, so no later tick of this timer reaches this branch again.
                    tick.timer.cancel();
                    // The first match wins: "OTP 482913 for Rs 2400.00" gives "482913". With no
                    // match, otp is empty and the popup still opens.
                    Matcher otp = OTP.matcher(page.smsMessage == null ? "" : page.smsMessage);
                    page.otp = otp.find() ? otp.group() : "";
                    page.showOtpPopup();
                }
                return;
            }
            // Any kind other than 4 and 5 is handled as kind 7: each run sends one status request,
            // answered to PaymentCallback kind 2.
            default: {
                BaseFragment fragment = ((PollTask) owner).fragment;
                CouponHelper.api(fragment.paymentBaseUrl).checkInstaCollectStatus(fragment.paymentParams).enqueue(new PaymentCallback(fragment, 2));
            }
        }
    }
}
