package app.payment.ui2;

import android.view.View;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The coupon list's controller and the reply handler of the apply-coupon request. On success the
 * discounted amounts and the code are saved through dialogHelper.applyCallback (saveCouponState)
 * and the dialog closes; a rejected code shows the server's message in the error dialog.
 */
public final class CouponCallback implements Callback<String> {
    public final CouponDialogHelper dialogHelper;

    public CouponCallback(CouponDialogHelper dialogHelper) {
        this.dialogHelper = dialogHelper;
    }

    @Override
    public final void onResponse(Call<String> call, Response<String> response) {
        CouponDialogHelper helper = dialogHelper;
        // Dismissed first, for every reply.
        helper.progressDialog.dismiss();
        try {
            // A body that is not JSON, or a missing field, falls into the catch as a server error.
            JSONObject reply = new JSONObject(response.body());
            // getBoolean throws when "status" is missing, so such a reply shows the server error,
            // not "Invalid coupon code".
            if (reply.getBoolean("status")) {
                helper.crossIcon.setVisibility(View.GONE);
                helper.checkIcon.setVisibility(View.VISIBLE);
                helper.applyCallback.saveCouponState(reply.getJSONObject("discounted_payment_amount_details").toString(),
                        reply.optString("coupon_code", helper.couponCode), reply.getString("discount_type"), true);
                helper.dialog.dismiss();
                // The checkout shows the discounted amount.
                helper.activity.showAmount();
            } else {
                helper.checkIcon.setVisibility(View.GONE);
                helper.crossIcon.setVisibility(View.VISIBLE);
                helper.showErrorDialog(reply.optString("message", "Invalid coupon code"));
            }
        } catch (Exception e) {
            helper.showErrorDialog("Server error occured. Please try another transaction.");
        }
    }

    @Override
    public final void onFailure(Call<String> call, Throwable t) {
        // Network or conversion failure; no reply was read.
        dialogHelper.progressDialog.dismiss();
        dialogHelper.showErrorDialog("Server error occured. Please try again.");
    }
}
