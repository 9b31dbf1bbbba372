/*
 * Routes clicks on the coupons activity's views to its methods, picked by the kind given at
 * construction. Several kinds lead to the same call: 2, 4, 5 and 6 open the coupons, and 9 and 10
 * open the cashback coupons screen. Kinds 2, 7 and the default also hide the keyboard for the
 * clicked view first.
 */
package app.payment.ui2;

import android.view.View;

import com.easebuzz.payment.kit.PWECouponsActivity;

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
                // Asks for confirmation with the CANCEL_TRANSACTION tag instead of failing the
                // transaction at once.
                activity.showConfirmDialog("Fail Transaction", "Do you really want to make the transaction failure?", "", 3, "CANCEL_TRANSACTION", "", -1);
                break;
            case 1:
                activity.showAmount();
                break;
            case 2:
                UiHelper.hideKeyboard(activity, v);
                activity.showCoupons();
                break;
            case 3:
                activity.confirmDialog.dismiss();
                break;
            case 4:
                activity.showCoupons();
                break;
            case 5:
                activity.showCoupons();
                break;
            case 6:
                activity.showCoupons();
                break;
            case 7:
                UiHelper.hideKeyboard(activity, v);
                activity.onBackPressed();
                break;
            case 8:
                activity.onBackPressed();
                break;
            case 9:
                activity.openScreen("CASHBACK_COUPONS");
                break;
            case 10:
                activity.openScreen("CASHBACK_COUPONS");
                break;
            // Any kind not listed, such as 11 or a negative one, pays with the card.
            default:
                UiHelper.hideKeyboard(activity, v);
                activity.payWithCard();
                break;
        }
    }

}
