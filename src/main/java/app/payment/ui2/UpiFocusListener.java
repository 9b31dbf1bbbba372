/*
 * Focus listener for the UPI payment screen's option views; the action code chooses which view it
 * styles. On TV devices a focused view gets one drawable, and an unfocused view gets a second if
 * its option is the selected one and a third otherwise. Codes 0 to 3 style the UPI ID option view
 * or container, and any other code styles the QR option view. On other devices only codes 0 and 1
 * react, selecting UPI_ID on focus unless focusLocked is set.
 */
package app.payment.ui2;

import android.view.View;

public final class UpiFocusListener implements View.OnFocusChangeListener {
    public final UpiFragment fragment;
    /**
     * Codes 0 and 2 style upiIdOptionView, codes 1 and 3 style upiIdContainer, and any other code
     * styles qrOptionView; only codes 0 and 1 change the selection on non-TV devices.
     */
    public final int action;

    public UpiFocusListener(final UpiFragment fragment, final int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.action) {
            case 0: {
                final UpiFragment fragment = this.fragment;
                if (fragment.deviceInfo.getDeviceType().equals("TV")) {
                    if (hasFocus) {
                        // The three drawable ids are the same in every branch: one for focused,
                        // one for unfocused and selected, and one for unfocused and not selected.
                        fragment.upiIdOptionView.setBackground(fragment.getResources().getDrawable(2131165472));
                    }
                    else if (fragment.selectedOption.equals("UPI_ID")) {
                        fragment.upiIdOptionView.setBackground(fragment.getResources().getDrawable(2131165520));
                    }
                    else {
                        fragment.upiIdOptionView.setBackground(fragment.getResources().getDrawable(2131165482));
                    }
                }
                else if (hasFocus && !fragment.focusLocked) {
                    fragment.selectedOption = "UPI_ID";
                    fragment.updateOptionViews(false, true, false, true);
                }
                return;
            }
            case 1: {
                // Exceptions in this branch, such as a missing resource, are printed and ignored,
                // whereas the other branches let them propagate.
                try {
                    if (fragment.deviceInfo.getDeviceType().equals("TV")) {
                        if (hasFocus) {
                            fragment.upiIdContainer.setBackground(fragment.getResources().getDrawable(2131165472));
                        }
                        else if (fragment.selectedOption.equals("UPI_ID")) {
                            fragment.upiIdContainer.setBackground(fragment.getResources().getDrawable(2131165520));
                        }
                        else {
                            fragment.upiIdContainer.setBackground(fragment.getResources().getDrawable(2131165482));
                        }
                    }
                    else if (hasFocus && !fragment.focusLocked) {
                        // Unlike code 0, this only records the selection and never calls
                        // updateOptionViews, so the option views are not redrawn here.
                        fragment.selectedOption = "UPI_ID";
                    }
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                }
                return;
            }
            case 2: {
                // Codes 2 and 3 only restyle on TV and never change selectedOption.
                if (fragment.deviceInfo.getDeviceType().equals("TV")) {
                    if (hasFocus) {
                        fragment.upiIdOptionView.setBackground(fragment.getResources().getDrawable(2131165472));
                    }
                    else if (fragment.selectedOption.equals("UPI_ID")) {
                        fragment.upiIdOptionView.setBackground(fragment.getResources().getDrawable(2131165520));
                    }
                    else {
                        fragment.upiIdOptionView.setBackground(fragment.getResources().getDrawable(2131165482));
                    }
                }
                return;
            }
            case 3: {
                if (fragment.deviceInfo.getDeviceType().equals("TV")) {
                    if (hasFocus) {
                        fragment.upiIdContainer.setBackground(fragment.getResources().getDrawable(2131165472));
                    }
                    else if (fragment.selectedOption.equals("UPI_ID")) {
                        fragment.upiIdContainer.setBackground(fragment.getResources().getDrawable(2131165520));
                    }
                    else {
                        fragment.upiIdContainer.setBackground(fragment.getResources().getDrawable(2131165482));
                    }
                }
                return;
            }
            default: {
                if (fragment.deviceInfo.getDeviceType().equals("TV")) {
                    if (hasFocus) {
                        fragment.qrOptionView.setBackground(fragment.getResources().getDrawable(2131165472));
                    }
                    else if (fragment.selectedOption.equals("UPI_QR")) {
                        fragment.qrOptionView.setBackground(fragment.getResources().getDrawable(2131165520));
                    }
                    else {
                        fragment.qrOptionView.setBackground(fragment.getResources().getDrawable(2131165482));
                    }
                }
                return;
            }
        }
    }
}
