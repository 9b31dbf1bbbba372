package app.payment.ui2;

import android.view.View;

import com.easebuzz.payment.kit.PWECouponsActivity;

/**
 * kind picks the activity action; several kinds share the same action so that different buttons
 * can reuse one handler.
 */
public final class CouponsClickListener implements View.OnClickListener {

    public final int kind;
    public final PWECouponsActivity activity;

    public CouponsClickListener(PWECouponsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                // Asks for confirmation before failing the transaction instead of failing it at
                // once.
                activity.C("Fail Transaction", "Do you really want to make the transaction failure?", "", 3, "CANCEL_TRANSACTION", "", -1);
                break;
            case 1:
                activity.n();
                break;
            case 2:
                // The keyboard is hidden before the action so it does not stay open over the next
                // screen.
                UiHelper.hideKeyboard(activity, v);
                activity.m();
                break;
            case 3:
                activity.l_2.dismiss();
                break;
            case 4:
                activity.m();
                break;
            case 5:
                activity.m();
                break;
            case 6:
                activity.m();
                break;
            case 7:
                UiHelper.hideKeyboard(activity, v);
                activity.onBackPressed();
                break;
            case 8:
                activity.onBackPressed();
                break;
            case 9:
                activity.A("CASHBACK_COUPONS");
                break;
            case 10:
                activity.A("CASHBACK_COUPONS");
                break;
            default:
                UiHelper.hideKeyboard(activity, v);
                activity.h();
                break;
        }
    }

}
