/*
 * Click handler shared by the bank page's copy-OTP control and the coupon dialog. It dispatches on
 * an action code, and the real types of its untyped owner and payload depend on that code. Code 0
 * copies the payload string to the clipboard. Codes 10 and 11 come from the coupon constructor and
 * either close the dialog or validate and apply the typed coupon. Any other code closes both the
 * coupon dialog and an AlertDialog payload.
 */
package app.payment.ui2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;

import com.easebuzz.payment.kit.PWEBankPageActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class DialogClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Owner is a PWEBankPageActivity for code 0 and a CouponDialogHelper for every other code;
     * payload is the OTP string for code 0, null for codes 10 and 11, and an AlertDialog for the
     * default branch.
     */
    public final Object owner;
    public final Object payload;

    public DialogClickListener(final int action, final Object owner, final Object payload) {
        this.action = action;
        this.owner = owner;
        this.payload = payload;
    }

    /** The coupon dialog's buttons: kind 0 closes it, kind 1 applies the typed code. */
    public DialogClickListener(final CouponDialogHelper helper, final int kind) {
        // Offsetting by 10 keeps the coupon codes apart from code 0 and the default: kind 0
        // becomes 10 and kind 1 becomes 11.
        this(kind + 10, helper, null);
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                final PWEBankPageActivity pwebankPageActivity = (PWEBankPageActivity)this.owner;
                // Appending an empty string when building the clip means a null OTP is copied as
                // the text null rather than throwing.
                final String s = (String)this.payload;
                ((ClipboardManager)pwebankPageActivity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("Copy", s + ""));
                pwebankPageActivity.helper.showMessage("OTP Copied");
                return;
            }
            case 10: {
                ((CouponDialogHelper) this.owner).dialog.dismiss();
                return;
            }
            case 11: {
                final CouponDialogHelper helper = (CouponDialogHelper) this.owner;
                // The code is trimmed before validation, so surrounding spaces never reach
                // validateCoupon and the stored couponCode is the trimmed value.
                helper.couponCode = helper.couponEditText.getText().toString().trim();
                try {
                    // The boolean status in the returned object decides the path. On success,
                    // bin_number, bank_wallet_name and card_id are stored in that order before
                    // applyCoupon runs. A missing key throws JSONException, which only prints its
                    // trace; fields stored before the missing one stay overwritten and the dialog
                    // stays open.
                    final JSONObject response = helper.responseCallback.validateCoupon(helper.couponCode);
                    if (response.getBoolean("status")) {
                        helper.binNumber = response.getString("bin_number");
                        helper.bankWalletName = response.getString("bank_wallet_name");
                        helper.cardId = response.getString("card_id");
                        helper.applyCoupon();
                    } else {
                        helper.messageView.setVisibility(View.VISIBLE);
                        helper.messageView.setText(response.getString("error_message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
            default: {
                // For any action other than 0, 10 and 11, owner must be a CouponDialogHelper and payload an
                // AlertDialog, or the casts throw.
                final CouponDialogHelper couponDialogHelper = (CouponDialogHelper)this.owner;
                final Dialog dialog = couponDialogHelper.dialog;
                // The coupon dialog is dismissed only when it exists and is showing, while the
                // AlertDialog payload is dismissed every time.
                if (dialog != null && dialog.isShowing()) {
                    couponDialogHelper.dialog.dismiss();
                }
                ((AlertDialog)this.payload).dismiss();
                return;
            }
        }
    }
}
