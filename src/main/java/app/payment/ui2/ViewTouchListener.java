/*
 * Handles touches for four kinds of owner, picked by kind, and every case returns false so the
 * touched view still gets the event. Kind 0 and the default ask the parent of a web view or
 * content view not to intercept the touch. Kind 1 toggles the coupons card message, and kind 2
 * makes a debit card input focusable by touch.
 */
package app.payment.ui2;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;

import com.easebuzz.payment.kit.PWEBankPageActivity;
import com.easebuzz.payment.kit.PWECouponsActivity;

public final class ViewTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public ViewTouchListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            case 0:
                ((PWEBankPageActivity)this.target).webView.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            case 1:
                int action = event.getAction();
                PWECouponsActivity activity = (PWECouponsActivity)this.target;

                // Hide the message while scrolling, show it again afterwards when enabled
                if (action == MotionEvent.ACTION_MOVE) {
                    event.getY();
                    activity.cardMessage.setVisibility(View.GONE);
                    event.getY();
                }

                else if(((SharedPreferences)activity.deviceConfig.preferences).getBoolean("pwe_show_message_on_card_page_flag",false)){
                    activity.cardMessage.setVisibility(View.VISIBLE);
                }
                else{
                    activity.cardMessage.setVisibility(View.GONE);
                }

                return false;
            case 2:
                ((DebitCardFragment)this.target).inputField.setFocusableInTouchMode(true);
                return false;
            default:
                ((BaseFragment) this.target).contentView.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
        }
    }
}
