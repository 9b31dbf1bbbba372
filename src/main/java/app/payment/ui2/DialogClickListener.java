package app.payment.ui2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;

import com.easebuzz.payment.kit.PWEBankPageActivity;

public final class DialogClickListener implements View.OnClickListener {
    public final int action;
    public final Object owner;
    public final Object payload;

    public DialogClickListener(final int action, final Object owner, final Object payload) {
        this.action = action;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                final PWEBankPageActivity pwebankPageActivity = (PWEBankPageActivity)this.owner;
                final String s = (String)this.payload;
                ((ClipboardManager)pwebankPageActivity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("Copy", s + ""));
                pwebankPageActivity.a_3.m("OTP Copied");
                return;
            }
            default: {
                // For any action other than 0, owner must be a CouponDialogHelper and payload an
                // AlertDialog, or the casts throw.
                final CouponDialogHelper couponDialogHelper = (CouponDialogHelper)this.owner;
                final Dialog dialog = couponDialogHelper.dialog;
                if (dialog != null && dialog.isShowing()) {
                    couponDialogHelper.dialog.dismiss();
                }
                ((AlertDialog)this.payload).dismiss();
                return;
            }
        }
    }
}
