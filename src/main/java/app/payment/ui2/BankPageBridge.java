package app.payment.ui2;

import android.webkit.JavascriptInterface;

import com.easebuzz.payment.kit.PWEBankPageActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bank page's script interface ("PwePayStatus"): the page's payment result, and errors thrown by
 * the OTP helper functions the app calls in the page.
 */
public final class BankPageBridge {
    /**
     * The host activity whose OTP state and UI thread the page callbacks use.
     */
    public final PWEBankPageActivity activity;

    public BankPageBridge(PWEBankPageActivity activity) {
        this.activity = activity;
    }

    /** The page's result: {"flag":"1", error_status, msg, msg_desc} for an error, else {"flag", "status", ...}. */
    @JavascriptInterface
    public void onResponse(String str) {
        try {
            JSONObject json = new JSONObject(str);
            // Page scripts call this off the UI thread, so the result is handed to the UI thread.
            // A reply without "flag", or text that is not JSON, throws here and is dropped.
            activity.runOnUiThread(new PaymentResultRunnable(this, json.getString("flag"), json, str, 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The page could not take the OTP: once an SMS OTP is shown, the user copies it into the page. */
    @JavascriptInterface
    public void pweExceptionFound(String error) {
        // Without a received SMS OTP there is nothing to copy, so the page's error is ignored.
        if (activity.smsReceived) {
            activity.runOnUiThread(new BankPageJsTask(activity, 6));
        }
    }
}
