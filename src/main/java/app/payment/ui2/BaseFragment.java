/*
 * Runs a bank-transfer collect flow inside a fragment. onCreateView builds paymentParams from the
 * stored session values and the notify check boxes, and the three buttons start the initiate,
 * notify and cancel actions. A successful initiate reply (handleInitiateResponse) copies the
 * account details into paymentParams, loads the returned page in the WebView and starts the
 * background status check. That check's reply comes back to the main thread through handler.
 * completePayment, onResultReceived and a successful handleCancelResponse stop the poll and
 * countdown timers before dismissing the dialog or handing back a result.
 */
package app.payment.ui2;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.payment.config.DeviceConfig;


import com.easebuzz.payment.kit.PWECouponsActivity;
import com.easebuzz.payment.kit.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;


import retrofit2.Call;
import retrofit2.Response;

/**
 * Insta collect (bank transfer): creates a collect request for the transaction, shows its account
 * page (a WebView reading the values through JsBridge), sends the details by SMS/WhatsApp/e-mail,
 * polls the transfer's status and can cancel the request.
 */
public class BaseFragment extends Fragment {
    public PWECouponsActivity hostActivity;
    public PWECouponsActivity paymentActivity;
    public TextView errorText, notifyErrorText, statusText;
    public CheckBox smsCheckBox, whatsappCheckBox, emailCheckBox;
    public Button initiateButton, notifyButton, cancelButton;
    public Dialog statusDialog, progressDialog;
    /**
     * A java.util.Timer cannot schedule tasks again once cancelled, so after stopPolling or
     * onResultReceived these timers would need replacing before any reuse.
     */
    public Timer countdownTimer = new Timer();
    public Timer pollTimer = new Timer();
    /** Seconds shown before the screen hands back to the app (it completes at 3). */
    public int countdown = 13;
    public boolean pollingStarted;
    /**
     * Bound to the main looper so runInBackground, which blocks on the network off the main
     * thread, can hand its reply to code that touches views.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public String paymentBaseUrl;
    public CouponHelper apiHelper;
    /**
     * The parameter map every status request sends; onCreateView fills it, and the check boxes and
     * the initiate reply update it in place.
     */
    public HashMap<String, String> paymentParams = new HashMap<>();
    public DeviceConfig session;
    public String paymentOption = "insta_collect";
    /**
     * Starts as "initiate"; handleInitiateResponse switches it to "collect" once the collect
     * request exists.
     */
    public String pweAction = "initiate";
    public WebView contentView;

    public BaseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pwe_fragment_insta_collect, container, false);
        // Both fields hold the same activity; the cast throws ClassCastException if the fragment
        // is hosted by any other activity.
        hostActivity = paymentActivity = (PWECouponsActivity) getActivity();
        session = new DeviceConfig(getActivity(), 19);
        apiHelper = new CouponHelper(getActivity());
        paymentBaseUrl = apiHelper.getBaseUrl();
        errorText = root.findViewById(R.id.pwe_insta_error);
        notifyErrorText = root.findViewById(R.id.pwe_insta_notify_error);
        smsCheckBox = root.findViewById(R.id.pwe_insta_sms);
        whatsappCheckBox = root.findViewById(R.id.pwe_insta_whatsapp);
        emailCheckBox = root.findViewById(R.id.pwe_insta_email);
        initiateButton = root.findViewById(R.id.pwe_insta_initiate);
        notifyButton = root.findViewById(R.id.pwe_insta_notify);
        cancelButton = root.findViewById(R.id.pwe_insta_cancel);
        contentView = root.findViewById(R.id.pwe_insta_page);
        // Script must be on for the loaded page to reach the PwePayStatus object registered on the
        // next line.
        contentView.getSettings().setJavaScriptEnabled(true);
        contentView.addJavascriptInterface(new JsBridge(this), "PwePayStatus");
        contentView.setOnTouchListener(new ViewTouchListener(this, 3));

        // Values never saved go in as empty strings; a successful initiate reply later overwrites
        // the account number and IFSC.
        SharedPreferences prefs = (SharedPreferences) session.store;
        paymentParams.put("access_key", session.getAccessKey());
        paymentParams.put("device", session.getDeviceType());
        paymentParams.put("is_auto_submit", "0");
        paymentParams.put("insta_account_number", prefs.getString("pwe_insta_account_number", ""));
        paymentParams.put("insta_ifsc", prefs.getString("pwe_insta_ifsc", ""));
        paymentParams.put("merchant_name", prefs.getString("pwe_merchant_name", ""));
        paymentParams.put("userAgent", contentView.getSettings().getUserAgentString());
        // Each call records the box's current state and keeps the map in step with later taps.
        notifyOption(smsCheckBox, "insta_sms");
        notifyOption(whatsappCheckBox, "insta_whatsapp");
        notifyOption(emailCheckBox, "insta_email");

        // One listener class serves all three buttons, told apart by the number passed with it.
        initiateButton.setOnClickListener(new ButtonClickListener(this, 0));
        notifyButton.setOnClickListener(new ButtonClickListener(this, 1));
        cancelButton.setOnClickListener(new ButtonClickListener(this, 2));
        return root;
    }

    /** The notify option's parameter follows its check box: "1" checked, "0" not. */
    private void notifyOption(CheckBox box, String key) {
        paymentParams.put(key, box.isChecked() ? "1" : "0");
        box.setOnCheckedChangeListener((CompoundButton b, boolean checked) -> paymentParams.put(key, checked ? "1" : "0"));
    }

    public void disableActions() {
        initiateButton.setEnabled(false);
        notifyButton.setEnabled(false);
        cancelButton.setEnabled(false);
    }

    public void enableActions() {
        initiateButton.setEnabled(true);
        notifyButton.setEnabled(true);
        cancelButton.setEnabled(true);
    }

    public void stopPolling() {
        pollTimer.cancel();
        pollingStarted = true;
    }

    public void hideLoader() {
        paymentActivity.hideLoader();
    }

    /** BackgroundTask kind 1: the first status request, its reply handled on the main thread. */
    public void runInBackground() {
        PaymentCallback callback = new PaymentCallback(this, 2);
        // execute() blocks, so this method must run off the main thread. Catching RuntimeException
        // as well as IOException means a request that fails at run time still reaches onFailure on
        // the main thread instead of ending the worker.
        Call<String> call = CouponHelper.api(paymentBaseUrl).checkInstaCollectStatus(paymentParams);
        try {
            Response<String> response = call.execute();
            handler.post(() -> callback.onResponse(call, response));
        } catch (IOException | RuntimeException e) {
            handler.post(() -> callback.onFailure(call, e));
        }
    }

    /** The page posted the payment's result: no more polling or countdown. */
    public void onResultReceived() {
        stopPolling();
        countdownTimer.cancel();
        if (statusDialog != null && statusDialog.isShowing()) {
            statusDialog.dismiss();
        }
    }

    /** {"status":true,"data":{account_number, ifsc, page_url}} shows the account page and starts the status checks. */
    public static void handleInitiateResponse(BaseFragment fragment, String body) throws JSONException {
        JSONObject reply = new JSONObject(body);
        // optBoolean gives false when status is missing or not a boolean, so such replies also
        // take the error path and the buttons come back on.
        if (!reply.optBoolean("status")) {
            fragment.errorText.setVisibility(View.VISIBLE);
            fragment.errorText.setText(reply.optString("msg_desc", "Unable to create the collect request."));
            fragment.enableActions();
            return;
        }
        JSONObject data = reply.getJSONObject("data");
        // Later status checks send these values, so they are stored before the BackgroundTask
        // below starts.
        fragment.paymentParams.put("insta_account_number", data.optString("account_number"));
        fragment.paymentParams.put("insta_ifsc", data.optString("ifsc"));
        fragment.pweAction = "collect";
        PWECouponsActivity.flowState = 2;
        // enableActions runs before the initiate button is hidden, leaving notify and cancel
        // usable.
        fragment.enableActions();
        fragment.initiateButton.setVisibility(View.GONE);
        fragment.contentView.loadUrl(data.getString("page_url"));
        new BackgroundTask(fragment, 1).execute();
    }

    /** A cancelled collect request ends the checkout as user_cancelled. */
    public static void handleCancelResponse(BaseFragment fragment, String body) throws JSONException {
        JSONObject reply = new JSONObject(body);
        if (reply.optBoolean("status")) {
            // Both timers stop before the result is handed over so neither fires afterwards.
            fragment.stopPolling();
            fragment.countdownTimer.cancel();
            fragment.paymentActivity.finishWithResult(0, "user_cancelled", body);
        } else {
            fragment.errorText.setVisibility(View.VISIBLE);
            fragment.errorText.setText(reply.optString("msg_desc", "Unable to cancel the request."));
        }
    }

    /**
     * Hands the transaction back to the app: paid when the status check said so, pending when the
     * countdown ran out first (the transfer may still arrive).
     */
    public static void completePayment(BaseFragment fragment) {
        // Read before the timers stop. With countdown at 3 the result is "pending" and
        // "payment_pending"; at 8 it is "success" and "payment_successfull".
        boolean countdownEnded = fragment.countdown <= 3;
        fragment.stopPolling();
        fragment.countdownTimer.cancel();
        if (fragment.statusDialog != null && fragment.statusDialog.isShowing()) {
            fragment.statusDialog.dismiss();
        }
        SharedPreferences prefs = (SharedPreferences) fragment.session.store;
        JSONObject response = new JSONObject();
        try {
            response.put("status", countdownEnded ? "pending" : "success");
            // Falls back to an empty txnid when no merchant transaction id was saved.
            response.put("txnid", prefs.getString("pwe_merchant_txn_id", ""));
            response.put("mode", "insta_collect");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        fragment.paymentActivity.finishWithResult(-1, countdownEnded ? "payment_pending" : "payment_successfull", response.toString());
    }

    @Override
    public void onDestroy() {
        // Cancelling here ends both timer threads so no scheduled task runs after the fragment is
        // destroyed.
        pollTimer.cancel();
        countdownTimer.cancel();
        super.onDestroy();
    }
}
