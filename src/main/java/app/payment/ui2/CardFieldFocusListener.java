/*
 * Changes the background of one card-form field container when it gains or loses focus, but only
 * when the device config reports a TV device type; on other devices it does nothing. The kind
 * given at construction picks the container: 0 is the number layout, 1 the name layout, 2 the CVV
 * layout, and any other value the expiry layout. Each case applies one drawable on focus and
 * another on blur, so all four fields follow the same highlight pattern.
 */
package app.payment.ui2;

import android.view.View;

public final class CardFieldFocusListener implements View.OnFocusChangeListener {
    /**
     * Set once at construction, so each listener instance styles a single field.
     */
    public final int kind;
    public final CardFormFragment formHolder;

    public CardFieldFocusListener(CardFormFragment host, int kind) {
        this.kind = kind;
        this.formHolder = host;
    }

    @Override
    public final void onFocusChange(View view, boolean focus) {
        switch (this.kind) {
            case 0: {
                CardFormFragment host = this.formHolder;
                if (host.deviceConfig.getDeviceType().equals("TV")) {
                    if (focus) {
                        host.numberLayout.setBackground(host.getActivity().getResources().getDrawable(2131165472));
                    } else {
                        host.numberLayout.setBackground(host.getActivity().getResources().getDrawable(2131165334));
                    }
                }
                break;
            }
            case 1: {
                CardFormFragment host = this.formHolder;
                if (host.deviceConfig.getDeviceType().equals("TV")) {
                    if (focus) {
                        host.nameLayout.setBackground(host.getActivity().getResources().getDrawable(2131165472));
                    } else {
                        host.nameLayout.setBackground(host.getActivity().getResources().getDrawable(2131165334));
                    }
                }
                break;
            }
            case 2: {
                CardFormFragment host = this.formHolder;
                if (host.deviceConfig.getDeviceType().equals("TV")) {
                    if (focus) {
                        host.cvvLayout.setBackground(host.getActivity().getResources().getDrawable(2131165472));
                    } else {
                        host.cvvLayout.setBackground(host.getActivity().getResources().getDrawable(2131165334));
                    }
                }
                break;
            }
            // Catches every kind other than 0, 1 and 2, so an unexpected value styles the expiry
            // layout.
            default: {
                CardFormFragment host = this.formHolder;
                if (host.deviceConfig.getDeviceType().equals("TV")) {
                    if (focus) {
                        host.expiryLayout.setBackground(host.getActivity().getResources().getDrawable(2131165472));
                    } else {
                        host.expiryLayout.setBackground(host.getActivity().getResources().getDrawable(2131165334));
                    }
                }
                break;
            }
        }
    }
}
