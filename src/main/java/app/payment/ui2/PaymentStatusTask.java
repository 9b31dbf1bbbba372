/*
 * Runs one of two UI updates chosen by kind. Kind 0 writes label and extra into the activity's
 * amount text. Any other kind treats label as a JSON status reply for a UPI fragment and extra as
 * the response returned with the result. A pending status schedules another check instead of
 * finishing, while any other status cancels the timer, stops polling and finishes the activity.
 */
package app.payment.ui2;

import com.easebuzz.payment.kit.PWECouponsActivity;

import org.json.JSONObject;

public final class PaymentStatusTask implements Runnable {
    public final int kind;
    /**
     * Cast to PWECouponsActivity for kind 0 and to UpiFragment otherwise, so it must match the
     * kind.
     */
    public final Object target;
    public final String label;
    public final String extra;

    public PaymentStatusTask(String label, String extra, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.label = label;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                PWECouponsActivity host = (PWECouponsActivity) target;
                // For example, a label of Amount and an extra of 100 show as " Amount:100 ".
                host.amountText.setText(" " + label + ":" + extra + " ");
                break;
            }
            default: {
                // Reads the status response and reports the payment result to the activity
                UpiFragment self = (UpiFragment) target;
                boolean success;
                try {
                    JSONObject status = new JSONObject(label);
                    String result = status.getString("status");
                    // A payment still pending is not final: the waiting dialog comes back and the
                    // next check is queued.
                    if (result.equals("pending")) {
                        self.waitingDialog.show();
                        self.statusCheckScheduled = true;
                        self.scheduleStatusCheck();
                        break;
                    }
                    if (self.statusTimer != null) self.statusTimer.cancel();
                    // Any status other than exactly "success" or "pending" is reported as a failure.
                    success = result.equals("success");
                } catch (Exception e) {
                    // A label that is not JSON, or that lacks a status string, ends polling and
                    // reports a server error.
                    self.stopStatusPolling();
                    self.activity.sendFailure("Server error occured.", "Please try another transaction.", "error_server_error");
                    break;
                }
                String response = extra;
                try {
                    // Example: a status of failed passes the pending check, leaves success false
                    // and finishes with payment_failed.
                    if (success) {
                        self.stopStatusPolling();
                        self.activity.finishWithResult(-1, "payment_successfull", response);
                    } else {
                        self.stopStatusPolling();
                        self.activity.finishWithResult(0, "payment_failed", response);
                    }
                } catch (Exception e) {
                    self.stopStatusPolling();
                    self.activity.sendFailure("Server error occured.", "Please try another transaction.", "error_server_error");
                }
                break;
            }
        }
    }
}
