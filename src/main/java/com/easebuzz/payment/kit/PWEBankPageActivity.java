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
 * Its field R (the SMS text) hides the class R here, so resources are named in full.
 */
public class PWEBankPageActivity extends ComponentActivity {
    public String U;
    public String d0 = "";
    public String f0 = "";
    public String R;
    public boolean W;
    public boolean J;
    public Timer Y;
    public Dialog I;
    public WebView c;
    public int Z;
    public Handler i0;
    public TextView M;
    public EditText c0;
    public View a0;
    public View N;
    public Button O;
    public View otpPopup;
    public View copyButton;
    public ProgressBar progressBar;
    public CouponHelper a_3;
    public DeviceConfig b;
    public ActivityResultLauncher<Intent> k0;
    public BroadcastReceiver j0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.easebuzz.payment.kit.R.layout.pwe_activity_bank_page);
        b = new DeviceConfig(this, 19);
        a_3 = new CouponHelper(this);
        i0 = new Handler(Looper.getMainLooper());
        c = findViewById(com.easebuzz.payment.kit.R.id.pwe_bank_webview);
        progressBar = findViewById(com.easebuzz.payment.kit.R.id.pwe_bank_progress);
        otpPopup = findViewById(com.easebuzz.payment.kit.R.id.pwe_otp_popup);
        M = findViewById(com.easebuzz.payment.kit.R.id.pwe_otp_message);
        c0 = findViewById(com.easebuzz.payment.kit.R.id.pwe_otp_input);
        a0 = findViewById(com.easebuzz.payment.kit.R.id.pwe_otp_submit);
        N = findViewById(com.easebuzz.payment.kit.R.id.pwe_otp_manual);
        copyButton = findViewById(com.easebuzz.payment.kit.R.id.pwe_otp_copy);
        O = findViewById(com.easebuzz.payment.kit.R.id.pwe_otp_close);
        a0.setOnClickListener(v -> submitOtp());
        N.setOnClickListener(new BankPageClickListener(this, 0));
        O.setOnClickListener(new BankPageClickListener(this, 1));

        c.getSettings().setJavaScriptEnabled(true);
        c.getSettings().setDomStorageEnabled(true);
        c.addJavascriptInterface(new BankPageBridge(this), "PwePayStatus");
        c.setWebViewClient(new BankPageWebClient(this));
        c.setOnTouchListener(new ViewTouchListener(this, 0));
        startAutoOtp();
        String form = getIntent().getStringExtra("post_data");
        if (form == null) {
            c.loadUrl(getIntent().getStringExtra("url"));
        } else {
            c.postUrl(getIntent().getStringExtra("url"), form.getBytes(StandardCharsets.UTF_8));
        }
        new Thread(new BankPageJsTask(this, 2)).start();
    }

    /** SMS user consent, when the payment details named the consent screen (else "NA"). */
    private void startAutoOtp() {
        W = !"NA".equals(((SharedPreferences) b.store).getString("pwe_auto_otp_pkg_name", "NA"));
        if (!W) {
            return;
        }
        SmsRetrieverCallback callback = new SmsRetrieverCallback(this);
        k0 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback);
        j0 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                callback.handleConsentIntent(intent);
            }
        };
        // The page's OTP helper functions (pwe_find_submit_field, ...), put into each loaded page.
        U = a_3.getBaseUrl() + "payment/otp-helper.js";
        new BackgroundTask(this, 0).execute();
        try {
            SmsRetriever.getClient(this).startSmsUserConsent(null).addOnSuccessListener(callback).addOnFailureListener(callback);
        } catch (Exception | Error e) {
            W = false;
        }
    }

    /** Shows the OTP f0 read from the SMS: submit it to the page, copy it, or close. */
    public void showOtpPopup() {
        M.setText("OTP received by SMS. Submit it to your bank, or copy it.");
        c0.setText(f0);
        c0.setVisibility(View.VISIBLE);
        a0.setVisibility(View.VISIBLE);
        N.setVisibility(View.VISIBLE);
        O.setText("Cancel");
        O.setVisibility(View.VISIBLE);
        copyButton.setOnClickListener(new DialogClickListener(0, this, f0));
        otpPopup.setVisibility(View.VISIBLE);
    }

    private void submitOtp() {
        f0 = c0.getText().toString().trim();
        new BankPageJsTask(this, 3).run();
        new BankPageJsTask(this, 4).run();
    }

    /** Stops the auto-OTP: no more polling of the page, no more SMS. */
    public static void h(PWEBankPageActivity activity) {
        activity.W = false;
        if (activity.Y != null) {
            activity.Y.cancel();
        }
        try {
            activity.unregisterReceiver(activity.j0);
        } catch (Exception e) {
            // not registered: the SMS retriever never started
        }
    }

    /** Closes the OTP popup. */
    public void j() {
        otpPopup.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        PWECouponsActivity.F0 = 4;
        I = PWECouponsActivity.messageDialog(this, "Cancel payment",
                "Do you really want to go back? The payment will be cancelled.",
                "Yes", new BankPageClickListener(this, 2), "No", new BankPageClickListener(this, 3));
    }

    /** Ends the bank page with its result for the checkout (extras "result", "payment_response"). */
    public void o(int resultCode, String result, String paymentResponse) {
        Intent data = new Intent();
        data.putExtra("result", result);
        data.putExtra("payment_response", paymentResponse);
        setResult(resultCode, data);
        finish();
    }

    /** Ends with an error: code is the result, the payment response carries the two texts. */
    public void n(String message, String description, String code) {
        JSONObject error = new JSONObject();
        try {
            error.put("error", message);
            error.put("error_msg", description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        o(0, code, error.toString());
    }

    @Override
    protected void onDestroy() {
        Z = 100;
        h(this);
        super.onDestroy();
    }
}
