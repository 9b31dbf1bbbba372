/*
 * Turns a payment response into the end of a checkout, run as a Runnable for one of two owners
 * picked by kind. Kind 0 belongs to a BankPageBridge and finishes its bank page activity. Any
 * other kind belongs to a JsBridge: its fragment first gets the result, then loses its progress
 * dialog and loader, and then reports through its payment activity. In both cases statusCode "1"
 * marks an error payload read from error_status, msg and msg_desc; any other code marks a payload
 * whose status field picks the result.
 */
package app.payment.ui2;

import android.app.Dialog;

import com.easebuzz.payment.kit.PWEBankPageActivity;

import org.json.JSONObject;

public final class PaymentResultRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final String statusCode;
    public final JSONObject response;
    public final String txnId;

    public PaymentResultRunnable(Object owner, String statusCode, JSONObject response, String txnId, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.statusCode = statusCode;
        this.response = response;
        this.txnId = txnId;
    }

    @Override
    public final void run() {
        String txnId = this.txnId;
        JSONObject response = this.response;
        String statusCode = this.statusCode;
        Object owner = this.owner;

        switch (kind) {
            case 0: {
                String status = "";
                BankPageBridge bridge = (BankPageBridge) owner;
                if (statusCode.equals("1")) {
                    try {
                        PWEBankPageActivity activity = bridge.activity;
                        status = response.getString("error_status");
                        String message = response.optString("msg", "Transaction failed");
                        String description = response.optString("msg_desc", "Please try another transaction.");
                        // A cardvalidation error ends nothing here and leaves the page open; any
                        // other error status finishes with msg and msg_desc, or with their
                        // defaults when they are absent.
                        if (!status.equals("cardvalidation")) {
                            activity.finishWithError(message, description, "trxn_not_allowed");
                        }
                    } catch (Exception e) {
                        // As on the JsBridge path, an error payload without error_status ends as a
                        // server error.
                        bridge.activity.finishWithError("Server error occured.", "Please try another transaction.", "error_server_error");
                    }
                } else {
                    try {
                        status = response.getString("status");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    // A missing status leaves the empty string, and pending or any other value
                    // also lands in the else branch, so all of them end as payment_failed with
                    // result 0.
                    if (status.equals("success")) {
                        bridge.activity.finishWithResult(-1,"payment_successfull", txnId);
                    } else {
                        bridge.activity.finishWithResult(0,"payment_failed", txnId);
                    }
                }
                break;
            }
            // Reached for any kind other than 0, so owner must then be a JsBridge.
            default: {
                ((JsBridge)owner).fragment.onResultReceived();

                try {
                    // Any exception or error from checking or dismissing the dialog is swallowed,
                    // so result handling goes on.
                    if (((JsBridge)this.owner).fragment.progressDialog != null &&((JsBridge)this.owner).fragment.progressDialog.isShowing()) {
                        ((JsBridge)this.owner).fragment.progressDialog.dismiss();
                    }
                } catch (Exception | Error e) {
                }

                if (statusCode.equals("1")) {
                    try {
                        ((JsBridge)owner).fragment.hideLoader();
                        String status = response.getString("error_status");
                        String message = response.optString("msg", "Transaction failed");
                        String description = response.optString("msg_desc", "Please try another transaction.");
                        if (!status.equals("cardvalidation")) {
                            ((JsBridge)owner).fragment.paymentActivity.sendFailure(message, description, "trxn_not_allowed");
                        }
                    } catch (Exception e3) {
                        ((JsBridge)owner).fragment.hideLoader();
                        ((JsBridge)owner).fragment.paymentActivity.sendFailure("Server error occured.", "Please try another transaction.", "error_server_error");
                    }
                } else {
                    String status = "";
                    // If status can't be read, the failure is sent and status stays empty, so the
                    // branch below also finishes with payment_failed.
                    try {
                        status = response.getString("status");
                    } catch (Exception e4) {
                        ((JsBridge)owner).fragment.hideLoader();
                        ((JsBridge)owner).fragment.paymentActivity.sendFailure("Server error occured.", "Please try another transaction.", "error_server_error");
                    }
                    ((JsBridge)owner).fragment.hideLoader();
                    // Here pending finishes with result -1 like success, while kind 0 treats
                    // pending as failed.
                    if (status.equals("success")) {
                        ((JsBridge)owner).fragment.paymentActivity.finishWithResult(-1, "payment_successfull", txnId);
                    } else if (status.equals("pending")) {
                        ((JsBridge)owner).fragment.paymentActivity.finishWithResult(-1, "payment_pending", txnId);
                    } else {
                        ((JsBridge)owner).fragment.paymentActivity.finishWithResult(0, "payment_failed", txnId);
                    }
                }
                break;
            }
        }
    }
}
