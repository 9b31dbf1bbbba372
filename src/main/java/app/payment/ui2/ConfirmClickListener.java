/*
 * On click, passes the three strings stored at construction to the host's sendFailure in the same
 * order, then dismisses the host's statusDialog.
 */
package app.payment.ui2;

import android.view.View;

import com.easebuzz.payment.kit.PWECouponsActivity;

public final class ConfirmClickListener implements View.OnClickListener {
    public final PWECouponsActivity activity;
    public final String mode;
    public final String transactionId;
    public final String reason;

    public ConfirmClickListener(PWECouponsActivity host, String paymentStatus, String transactionStatus, String remark) {
        this.activity = host;
        this.mode = paymentStatus;
        this.transactionId = transactionStatus;
        this.reason = remark;
    }

    @Override
    public final void onClick(View view) {
        activity.sendFailure(mode, transactionId, reason);
        // The dismiss runs only after sendFailure returns, so the dialog stays open if that call
        // throws.
        activity.statusDialog.dismiss();
    }
}
