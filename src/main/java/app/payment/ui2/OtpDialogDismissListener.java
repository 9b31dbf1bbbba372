/*
 * Re-enables the UPI fragment's submit action whenever the dialog it is attached to is dismissed,
 * however the dismissal happens.
 */
package app.payment.ui2;

import android.content.DialogInterface;

public final class OtpDialogDismissListener implements DialogInterface.OnDismissListener {
    public final UpiFragment fragment;

    public OtpDialogDismissListener(final UpiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.fragment.submitEnabled = true;
    }
}
