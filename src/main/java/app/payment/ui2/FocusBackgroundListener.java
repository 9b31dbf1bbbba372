/*
 * Swaps the background of one PaymentFragment input as it gains or loses focus, but only on TV
 * devices; elsewhere focus changes do nothing. The type code picks the field: 0 card number, 1
 * name, 2 expiry, 3 CVV, 4 phone, and any other value email. Gaining focus always applies
 * roundeditrect. Losing it restores userinputfieldremove for card number, name and expiry, and
 * userinputfield for CVV, phone and email.
 */
package app.payment.ui2;

import android.view.View;

import com.easebuzz.payment.kit.R;

public final class FocusBackgroundListener implements View.OnFocusChangeListener {

    public final int type;
    /**
     * The fragment's deviceConfig and the chosen field's view are read on each focus change, so
     * both must be set before focus first moves.
     */
    public final PaymentFragment target;

    public FocusBackgroundListener(PaymentFragment target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // The handler ignores v and always styles the fragment field for its type, even if
        // attached to another view.
        switch (type) {
            case 0:
                onCardNumberChange(hasFocus);
                break;
            case 1:
                onNameChange(hasFocus);
                break;
            case 2:
                onExpiryChange(hasFocus);
                break;
            case 3:
                onCvvChange(hasFocus);
                break;
            case 4:
                onPhoneChange(hasFocus);
                break;
            // Any type outside 0 to 4, including negatives, falls through to the email field.
            default:
                onEmailChange(hasFocus);
                break;
        }
    }

    /**
     * The email field shares its unfocused drawable with phone and CVV.
     */
    private void onEmailChange(boolean hasFocus) {
        if(target.deviceConfig.deviceType().equals("TV")){
            if(hasFocus){
                target.emailView.setBackground(target.getResources().getDrawable(R.drawable.roundeditrect));
            }else{
                target.emailView.setBackground(target.getResources().getDrawable(R.drawable.userinputfield));
            }
        }
    }

    private void onPhoneChange(boolean hasFocus) {
        if(target.deviceConfig.deviceType().equals("TV")){
            if(hasFocus){
                target.phoneView.setBackground(target.getResources().getDrawable(R.drawable.roundeditrect));
            }else{
                target.phoneView.setBackground(target.getResources().getDrawable(R.drawable.userinputfield));
            }
        }
    }

    private void onCvvChange(boolean hasFocus) {
        if(target.deviceConfig.deviceType().equals("TV")){
            if(hasFocus){
                target.cvvView.setBackground(target.getResources().getDrawable(R.drawable.roundeditrect));
            }else{
                target.cvvView.setBackground(target.getResources().getDrawable(R.drawable.userinputfield));
            }
        }
    }

    private void onExpiryChange(boolean hasFocus) {
        if(target.deviceConfig.deviceType().equals("TV")){
            if(hasFocus){
                target.expiryView.setBackground(target.getResources().getDrawable(R.drawable.roundeditrect));
            }else{
                target.expiryView.setBackground(target.getResources().getDrawable(R.drawable.userinputfieldremove));
            }
        }
    }

    private void onNameChange(boolean hasFocus) {
        if (target.deviceConfig.deviceType().equals("TV")) {
            if (hasFocus) {
                target.nameView.setBackground(target.getResources().getDrawable(R.drawable.roundeditrect));
            } else {
                target.nameView.setBackground(target.getResources().getDrawable(R.drawable.userinputfieldremove));
            }
        }
    }

    private void onCardNumberChange(boolean hasFocus) {
        if (target.deviceConfig.deviceType().equals("TV")) {
            if (hasFocus) {
                target.cardNumberView.setBackground(target.getResources().getDrawable(R.drawable.roundeditrect));
            } else {
                target.cardNumberView.setBackground(target.getResources().getDrawable(R.drawable.userinputfieldremove));
            }
        }
    }
}
