package cancellation;

import com.easebuzz.payment.kit.PWECouponsActivity;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reply of the user-cancel request: whatever the server answers, the checkout ends as
 * "user_cancelled".
 */
public final class CancelCallback implements Callback {
    public PWECouponsActivity activity;
    /** The cancel reason sent with the request. */
    public String name;
    /** The cancel code sent with the request. */
    public int requestCode;

    @Override
    public void onResponse(Call call, Response response) {
        // Kept when the body is null, not JSON, or has no msg_desc.
        String message = "Transaction cancelled by user.";
        try {
            message = new JSONObject(String.valueOf(response.body())).optString("msg_desc", message);
        } catch (JSONException e) {
        }
        finish(message);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // A network failure still ends the checkout as cancelled.
        finish("Transaction cancelled by user; the server could not be reached.");
    }

    private void finish(String message) {
        activity.hideLoader();
        JSONObject result = new JSONObject();
        try {
            result.put("error", "User cancelled the transaction.");
            result.put("error_msg", message);
            // Android's JSONObject drops the key when name is null.
            result.put("cancel_reason", name);
        } catch (JSONException e) {
        }
        activity.finishWithResult(0, "user_cancelled", result.toString());
    }
}
