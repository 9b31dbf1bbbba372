/*
 * Handles a click on a confirmation dialog by acting on the action string it was built with. It
 * can delete a saved card through a remote call, cancel the UPI transaction held by the current
 * fragment, or otherwise end the payment flow. In that last case the static flowState chooses
 * between sending a cancel request to the server and finishing the host activity at once with an
 * error payload. Every branch ends by dismissing the host's confirmDialog.
 */
package app.payment.ui2;

import android.view.View;

import androidx.fragment.app.Fragment;

import clientRequestsApi.RetroAPI;

import com.easebuzz.payment.kit.PWECouponsActivity;

import org.json.JSONException;
import org.json.JSONObject;

import payment.PlainTextConverterFactory;

import retrofit2.Call;
import retrofit2.Retrofit;

import savedcard.SavedCardCallback;

import cancellation.CancelCallback;

public final class CancelClickListener implements View.OnClickListener {
    public final PWECouponsActivity activity;
    public final String action;
    public final String token;
    /**
     * Position of the saved card, handed to SavedCardCallback along with the delete request.
     */
    public final int index;
    public final String name;
    /**
     * Sent together with name as the arguments of userCancelRequest, and copied into
     * CancelCallback.
     */
    public final int requestCode;

    public CancelClickListener(PWECouponsActivity host, String action, String savedCardToken, int position, String paymentHash, int paymentId) {
        this.activity = host;
        this.action = action;
        this.token = savedCardToken;
        this.index = position;
        this.name = paymentHash;
        this.requestCode = paymentId;
    }

    @Override
    public final void onClick(View view) {
        String action = this.action;
        // action must be non-null, since equals is called on it; any value other than the two
        // constants falls through to the cancel-flow branch.
        boolean deleteCard = action.equals("DELETED_SAVE_CARD");
        PWECouponsActivity host = this.activity;
        if (deleteCard) {
            Fragment fragment = host.fragmentManager.findFragmentById(2131231085);
            // The host loader is shown before the type check, so it becomes visible even when the
            // fragment is not a SavedCardFragment.
            host.loader.setVisibility(View.VISIBLE);
            if (fragment instanceof SavedCardFragment) {
                SavedCardFragment savedCardFragment = ((SavedCardFragment) fragment);
                savedCardFragment.activity.showLoader();
                // A Retrofit instance is built on each click from the fragment's base URL, and
                // SavedCardCallback receives the fragment and index to handle the reply.
                Retrofit retrofit = new Retrofit.Builder().baseUrl(savedCardFragment.urlConfig.getBaseUrl())
                        .addConverterFactory(new PlainTextConverterFactory()).build();
                RetroAPI api = retrofit.create(RetroAPI.class);
                api.deleteSavedCard(savedCardFragment.deviceConfig.getAccessKey(), token).enqueue(new SavedCardCallback(savedCardFragment, this.index));
            }
        } else if (action.equals("CANCEL_UPI_TRANSACTION")) {
            Fragment fragment = host.fragmentManager.findFragmentById(2131231085);
            if (fragment instanceof UpiFragment) {
                ((UpiFragment) fragment).cancelTransaction();
            }
        } else {
            // A flowState of 0 or 1 sends a cancel request; 4 finishes with bank_back_pressed; any
            // other value, such as 3, finishes with user_cancelled.
            if (PWECouponsActivity.flowState < 2) {
                host.accessKey = host.deviceConfig.getAccessKey();
                host.showLoader();
                Retrofit.Builder builder = new Retrofit.Builder().baseUrl(host.baseUrl).addConverterFactory(
                        new PlainTextConverterFactory());
                RetroAPI api = builder.callFactory(CouponHelper.getCallFactory()).build().create(RetroAPI.class);
                Call call = api.userCancelRequest(host.accessKey, this.requestCode, this.name);
                // CancelCallback is filled with the host and the same two identifiers that the
                // request sends.
                CancelCallback callback = new CancelCallback();
                callback.activity = host;
                callback.name = this.name;
                callback.requestCode = this.requestCode;
                call.enqueue(callback);
            } else {
                int state = PWECouponsActivity.flowState;
                if (state == 4) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("error", "User pressed back button on bank page.");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    host.finishWithResult(0, "bank_back_pressed", object.toString());
                } else {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("error", "This transaction is dropped because weak internet connection.");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    host.finishWithResult(0, "user_cancelled", object.toString());
                }
            }
        }
        host.confirmDialog.dismiss();
    }
}
