package com.easebuzz.payment.kit;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.payment.config.DeviceConfig;
import app.payment.ui2.BackgroundTask;
import app.payment.ui2.BankPageBridge;
import app.payment.ui2.BankPageClickListener;
import app.payment.ui2.BankPageJsTask;
import app.payment.ui2.BankPageWebClient;
import app.payment.ui2.CouponHelper;
import app.payment.ui2.DialogClickListener;
import app.payment.ui2.SmsRetrieverCallback;
import app.payment.ui2.ViewTouchListener;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import java.nio.charset.StandardCharsets;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bank's page (3-D Secure / net banking) in a WebView, opened by the checkout for result with
 * the extras "url" and "post_data" (the payment's form, posted to url). The page reports its result through BankPageBridge ("PwePayStatus"); the OTP
 * of the bank's SMS is read with the SMS user consent and offered in a popup.
 */
public class PWEBankPageActivity extends ComponentActivity {
    public String otpScriptUrl;
    public String otpScript = "";
    public String otp = "";
    public String smsMessage;
    public boolean autoOtp;
    public boolean smsReceived;
    public Timer otpTimer;
    public Dialog cancelDialog;
    public WebView webView;
    public int progress;
    public Handler handler;
    public TextView otpMessage;
    public EditText otpInput;
    public View otpSubmit;
    public View manualButton;
    public Button closeButton;
    public View otpPopup;
    public View copyButton;
    public ProgressBar progressBar;
    public CouponHelper helper;
    public DeviceConfig deviceConfig;
    public ActivityResultLauncher<Intent> consentLauncher;
    public BroadcastReceiver smsReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pwe_activity_bank_page);
        deviceConfig = new DeviceConfig(this, 19);
        helper = new CouponHelper(this);
        handler = new Handler(Looper.getMainLooper());
        webView = findViewById(R.id.pwe_bank_webview);
        progressBar = findViewById(R.id.pwe_bank_progress);
        otpPopup = findViewById(R.id.pwe_otp_popup);
        otpMessage = findViewById(R.id.pwe_otp_message);
        otpInput = findViewById(R.id.pwe_otp_input);
        otpSubmit = findViewById(R.id.pwe_otp_submit);
        manualButton = findViewById(R.id.pwe_otp_manual);
        copyButton = findViewById(R.id.pwe_otp_copy);
        closeButton = findViewById(R.id.pwe_otp_close);
        otpSubmit.setOnClickListener(v -> submitOtp());
        manualButton.setOnClickListener(new BankPageClickListener(this, 0));
        closeButton.setOnClickListener(new BankPageClickListener(this, 1));

        // The PwePayStatus bridge is reachable only from page scripts, so JavaScript must stay
        // enabled.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Added before the first load, so the first page already sees the bridge.
        webView.addJavascriptInterface(new BankPageBridge(this), "PwePayStatus");
        webView.setWebViewClient(new BankPageWebClient(this));
        webView.setOnTouchListener(new ViewTouchListener(this, 0));
        // Runs before the page is loaded, so autoOtp, the launcher and otpScriptUrl are set before
        // any page callback.
        startAutoOtp();
        String form = getIntent().getStringExtra("post_data");
        // Without post_data the url is opened with a GET; with it the form is POSTed as UTF-8
        // bytes.
        if (form == null) {
            webView.loadUrl(getIntent().getStringExtra("url"));
        } else {
            webView.postUrl(getIntent().getStringExtra("url"), form.getBytes(StandardCharsets.UTF_8));
        }
        new Thread(new BankPageJsTask(this, 2)).start();
    }

    /** SMS user consent, when the payment details named the consent screen (else "NA"). */
    private void startAutoOtp() {
        // A missing key reads as "NA" too, so auto-OTP is off unless the payment details named a
        // consent screen.
        autoOtp = !"NA".equals(((SharedPreferences) deviceConfig.store).getString("pwe_auto_otp_pkg_name", "NA"));
        if (!autoOtp) {
            return;
        }
        SmsRetrieverCallback callback = new SmsRetrieverCallback(this);
        // Registered in onCreate because androidx requires launchers to be registered before the
        // activity is started.
        consentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback);
        // Each consent broadcast goes to the same callback as the Task result.
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                callback.handleConsentIntent(intent);
            }
        };
        // The page's OTP helper functions (pwe_find_submit_field, ...), put into each loaded page.
        otpScriptUrl = helper.getBaseUrl() + "payment/otp-helper.js";
        new BackgroundTask(this, 0).execute();
        try {
            // Any Exception or Error here only turns auto-OTP off; the page still loads.
            SmsRetriever.getClient(this).startSmsUserConsent(null).addOnSuccessListener(callback).addOnFailureListener(callback);
        } catch (Exception | Error e) {
            autoOtp = false;
        }
    }

    /** Shows the OTP read from the SMS: submit it to the page, copy it, or close. */
    public void showOtpPopup() {
        otpMessage.setText("OTP received by SMS. Submit it to your bank, or copy it.");
        otpInput.setText(otp);
        otpInput.setVisibility(View.VISIBLE);
        otpSubmit.setVisibility(View.VISIBLE);
        manualButton.setVisibility(View.VISIBLE);
        closeButton.setText("Cancel");
        closeButton.setVisibility(View.VISIBLE);
        // Rebound on each show, so Copy uses the OTP of the latest SMS.
        copyButton.setOnClickListener(new DialogClickListener(0, this, otp));
        otpPopup.setVisibility(View.VISIBLE);
    }

    private void submitOtp() {
        // The trimmed field replaces otp, so a user's edit wins over the SMS value.
        otp = otpInput.getText().toString().trim();
        // Both tasks run on the calling thread, 3 before 4, unlike the thread started in onCreate.
        new BankPageJsTask(this, 3).run();
        new BankPageJsTask(this, 4).run();
    }

    /** Stops the auto-OTP: no more polling of the page, no more SMS. */
    public static void stopAutoOtp(PWEBankPageActivity activity) {
        // Can run more than once: a cancelled timer may be cancelled again, and a second
        // unregister is caught.
        activity.autoOtp = false;
        if (activity.otpTimer != null) {
            activity.otpTimer.cancel();
        }
        try {
            // Also reached with smsReceiver null when auto-OTP was never on.
            activity.unregisterReceiver(activity.smsReceiver);
        } catch (Exception e) {
            // not registered: the SMS retriever never started
        }
    }

    /** Closes the OTP popup. */
    public void hideOtpPopup() {
        otpPopup.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Set before the dialog, so it stays 4 even when the user answers No.
        PWECouponsActivity.flowState = 4;
        // messageDialog shows it at once, and back or outside touches do not dismiss it.
        cancelDialog = PWECouponsActivity.messageDialog(this, "Cancel payment",
                "Do you really want to go back? The payment will be cancelled.",
                "Yes", new BankPageClickListener(this, 2), "No", new BankPageClickListener(this, 3));
    }

    /** Ends the bank page with its result for the checkout (extras "result", "payment_response"). */
    public void finishWithResult(int resultCode, String result, String paymentResponse) {
        Intent data = new Intent();
        data.putExtra("result", result);
        data.putExtra("payment_response", paymentResponse);
        // resultCode comes from the caller; finishWithError passes 0, which is
        // Activity.RESULT_CANCELED.
        setResult(resultCode, data);
        finish();
    }

    /** Ends with an error: code is the result, the payment response carries the two texts. */
    public void finishWithError(String message, String description, String code) {
        JSONObject error = new JSONObject();
        try {
            // With Android's org.json, a null text removes its key instead of storing null.
            error.put("error", message);
            error.put("error_msg", description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // code goes in the "result" extra, and the JSON goes in "payment_response".
        finishWithResult(0, code, error.toString());
    }

    @Override
    protected void onDestroy() {
        progress = 100;
        // Before super.onDestroy, so the timer is cancelled and the receiver dropped while the
        // activity is still alive.
        stopAutoOtp(this);
        super.onDestroy();
    }
}
