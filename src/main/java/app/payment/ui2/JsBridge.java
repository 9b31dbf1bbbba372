/*
 * Exposes payment data to JavaScript in the fragment's WebView through @JavascriptInterface
 * getters, and takes the page's result back through onResponse. The getters read from the
 * fragment's session, its paymentParams map and two string fields, returning each value as text.
 * onResponse parses the page's JSON and hands it to the UI thread.
 */
package app.payment.ui2;

import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsBridge {

    public final BaseFragment fragment;

    public JsBridge(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @JavascriptInterface
    public String getAccessKeyFromApp() {
        return fragment.session.getAccessKey();
    }

    @JavascriptInterface
    public String getDeviceFromApp() {
        return fragment.paymentParams.get("device").toString();
    }

    @JavascriptInterface
    public String getIsAutoDebitFromApp() {
        return fragment.paymentParams.get("is_auto_submit").toString();
    }

    @JavascriptInterface
    public String getIsInstaAccountNoFromApp() {
        return fragment.paymentParams.get("insta_account_number").toString();
    }

    @JavascriptInterface
    public String getIsInstaEmailFromApp() {
        return "" + fragment.paymentParams.get("insta_email").toString();
    }

    @JavascriptInterface
    public String getIsInstaIfscFromApp() {
        return fragment.paymentParams.get("insta_ifsc").toString();
    }

    @JavascriptInterface
    public String getIsInstaSmsFromApp() {
        return fragment.paymentParams.get("insta_sms").toString();
    }

    @JavascriptInterface
    public String getIsInstaWhatsappFromApp() {
        return fragment.paymentParams.get("insta_whatsapp").toString();
    }

    @JavascriptInterface
    public String getIsMerchantNameFromApp() {
        return fragment.paymentParams.get("merchant_name").toString();
    }

    @JavascriptInterface
    public String getPaymentOptionFromApp() {
        return fragment.paymentOption;
    }

    @JavascriptInterface
    public String getPweAction() {
        return fragment.pweAction;
    }

    @JavascriptInterface
    public String getSelectedCouponFromApp() {
        // Concatenating with "" turns whatever getSelectedCoupon returns into text; a null result
        // becomes the text "null".
        return "" + fragment.session.getSelectedCoupon();
    }

    @JavascriptInterface
    public String getUserAgentFromApp() {
        return fragment.paymentParams.get("userAgent").toString();
    }

    /**
     * Always reports a mobile client to the page, whatever the device.
     */
    @JavascriptInterface
    public String getisMobileFromApp() {
        return "1";
    }

    /**
     * WebView calls JavaScript interface methods on a background thread, so the parsed reply goes
     * through runOnUiThread instead of touching views here. PaymentResultRunnable kind 1 receives
     * the flag, the parsed object and the raw string.
     */
    @JavascriptInterface
    public void onResponse(String str) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            String string = jSONObject.getString("flag");
            fragment.hostActivity.runOnUiThread(new PaymentResultRunnable(this, string, jSONObject, str, 1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
