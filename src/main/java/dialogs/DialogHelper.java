package dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

/** Builds the kit's modal loader dialog. */
public class DialogHelper {
    public final FragmentActivity activity;

    public DialogHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    /** A non-cancelable "Please wait..." loader; the caller shows and dismisses it. */
    public Dialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        // Together the two flags stop Back and outside touches from closing it, so only dismiss()
        // ends it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
