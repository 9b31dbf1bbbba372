/*
 * Serves a coupon activity in three roles: it checks a discount code and the stored merchant
 * transaction id into a JSON status object, turns an activity result's intent extras into a
 * finished or failed payment, and handles Retrofit replies by showing payment details or a
 * server-error dialog. Every path reads or calls the activity field, which the no-argument
 * constructor leaves null, so activity must be set before any of these methods runs.
 */
package payment;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.easebuzz.payment.kit.PWECouponsActivity;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class CouponCallback implements Callback,ActivityResultCallback {
    public PWECouponsActivity activity;
    /**
     * Selects a branch in onFailure and onResponse; case 1 and the default run identical steps.
     */
    public final int type;

    public CouponCallback() {
        this.type = 0;
    }

    public CouponCallback(PWECouponsActivity activity, int type) {
        super();
        this.type = type;
        this.activity = activity;
    }

    public JSONObject validateCoupon(String discountCode){
        // Cleared first so a code that passes both checks reports an empty error_message.
        activity.couponError = "";
        JSONObject app_for_response = new JSONObject();
        try {
            // trim runs before any check, so a null discountCode throws NullPointerException,
            // which the JSONException catch does not take.
            String couponInput = discountCode.trim();
            boolean validationStatus = true;
            // A missing preference yields the empty default, which the transaction id check below
            // counts as invalid.
            String transaction_id = ((SharedPreferences) activity.deviceConfig.preferences).getString("pwe_merchant_txn_id", "");
            if (couponInput != null && !couponInput.isEmpty() && !couponInput.equals("")) {
            } else {
                activity.couponError = "Please enter valid discount code";
                validationStatus = false;
            }
            if (transaction_id != null && !transaction_id.isEmpty() && !transaction_id.equals("")) {
            } else {
                // When both checks fail this message overwrites the coupon one, so error_message
                // names only the transaction id problem while status is false.
                activity.couponError = "Invalid transaction id";
                validationStatus = false;
            }
            app_for_response.put("status", validationStatus);
            app_for_response.put("bin_number", activity.binNumber);
            app_for_response.put("bank_wallet_name", activity.bankWalletName);
            app_for_response.put("card_id", activity.cardId);
            app_for_response.put("error_message", activity.couponError);
        } catch (JSONException e) {
            // On a put failure the partly filled object is still returned.
            e.printStackTrace();
        }
        return app_for_response;
    }

    @Override
    public void onActivityResult(Object result) {
        ActivityResult activityResult = (ActivityResult) result;
        Intent data = activityResult.getData();
        // A result with no intent counts as a failed payment whatever its result code.
        if (data != null) {
            String transactionResponse = data.getStringExtra("result");
            String payuResponse = data.getStringExtra("payment_response");
            activity.finishWithResult(0, transactionResponse, payuResponse);
        } else {
            activity.sendFailure("Payment failed", "Please contact Easebuzz team, If money got deducted.", "payment_failed");
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        switch (type) {
            case 1:
                // The activity's hideLoader is called before the error is shown.
                activity.hideLoader();
                activity.showStatusDialog("Server error occured.", "Please try another transaction.", "error_server_error");
                break;
            default:
                activity.hideLoader();
                activity.showStatusDialog("Server error occured.", "Please try another transaction.", "error_server_error");
                break;
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        switch(type) {
            case 1:
                try {
                    // A null body throws NullPointerException here and lands in the catch, so the
                    // error dialog is shown instead of details.
                    String resposnse = ((String) response.body()).toString();
                    activity.showPaymentDetails(resposnse);
                    // If showPaymentDetails throws, hideLoader is skipped.
                    activity.hideLoader();
                } catch (Exception e) {
                    activity.showStatusDialog("Server error occured.", "Please try another transaction.", "error_server_error");
                }
                break;
            default:
                try {
                    String resposnse = ((String) response.body()).toString();
                    activity.showPaymentDetails(resposnse);
                    activity.hideLoader();
                } catch (Exception e) {
                    activity.showStatusDialog("Server error occured.", "Please try another transaction.", "error_server_error");
                }
                break;
        }
    }


}
