package app.payment.ui2;

import android.view.View;

/**
 * Buttons of the cancel-reason screen: kind 0 submits the chosen reason and cancels the
 * transaction, any other kind closes the screen.
 */
public final class ReasonClickListener implements View.OnClickListener {
    public final int kind;
    public final CancelReasonFragment fragment;

    public ReasonClickListener(CancelReasonFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        CancelReasonFragment f = fragment;
        if (kind == 0) {
            // "Any other reason" takes the typed text in place of the row's label.
            String reason = f.isOtherReason ? f.otherReasonInput.getText().toString().trim() : f.selectedReason;
            // Whitespace-only typed text was trimmed to empty, so it stops here like a missing
            // pick, and no dialog is shown.
            if (reason.isEmpty()) {
                f.helper.showMessage(f.isOtherReason ? "Please enter the reason" : "Please select a reason");
                return;
            }
            // The keyboard is hidden before the confirm dialog opens.
            UiHelper.hideKeyboard(f.getActivity(), v);
            // Nothing is cancelled here. The checkout's confirm dialog, action
            // "CANCEL_TRANSACTION", carries the reason on.
            f.couponsActivity.showConfirmDialog("Cancel Transaction", "Do you really want to cancel this transaction?", reason, 3,
                    "CANCEL_TRANSACTION", "", -1);
        } else {
            // Closes the screen as the checkout's back press does.
            f.requireActivity().onBackPressed();
        }
    }
}
