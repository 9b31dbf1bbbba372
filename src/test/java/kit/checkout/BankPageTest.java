/*
 * Tests the bank page the checkout starts after a payment: its back-press confirm, the JavaScript
 * status bridge that ends it, and the auto-OTP path with SMS consent, popup, copy and submit.
 * openBankPage sends a net-banking payment, keeps the started intent and builds the page from it.
 * pageReply feeds JSON to the "PwePayStatus" bridge. Once the page finishes, pageReply hands the
 * page's result back to the checkout and reads what Flutter receives. page and pageIntent are set
 * per test by openBankPage, and every helper needs them.
 */
package kit.checkout;

import static com.google.android.gms.auth.api.phone.SmsRetriever.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import app.payment.ui2.BankPageBridge;
import app.payment.ui2.SmsRetrieverCallback;
import com.easebuzz.payment.kit.PWEBankPageActivity;
import com.easebuzz.payment.kit.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Status;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Bank page: opened by a payment from the checkout; its result goes to the checkout and Flutter. */
@RunWith(RobolectricTestRunner.class)
public class BankPageTest extends CheckoutFlow {
    private Intent pageIntent;
    private PWEBankPageActivity page;

    private void openBankPage() {
        // Net banking with HDFC. The posted form must carry exactly this order with an empty
        // coupon_code.
        loadedCheckout().pay("netbanking", Map.of("bank_code", "HDFC"));
        pageIntent = shadowOf(checkout).getNextStartedActivityForResult().intent;
        assertTrue(pageIntent.getStringExtra("post_data").contains("payment_mode=netbanking&coupon_code=&bank_code=HDFC"));
        page = Robolectric.buildActivity(PWEBankPageActivity.class, pageIntent).setup().get();
    }

    private Map<String, Object> pageReply(String json) {
        ((BankPageBridge) shadowOf(page.webView).getJavascriptInterface("PwePayStatus")).onResponse(json);
        shadowOf(Looper.getMainLooper()).idle();
        if (!page.isFinishing()) {
            // null means the reply kept the page open, so there is no result to pass on.
            return null;
        }
        // Delivers the page's result to the checkout by hand, as the framework would when the page
        // closes.
        shadowOf(checkout).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        return flutterResult();
    }

    @Test
    public void backPressEndsWithBankBackPressed() {
        openBankPage();
        page.onBackPressed();
        // No dismisses the confirm and keeps the page. Only the second back press answered Yes
        // finishes it.
        press(page.cancelDialog, R.id.pwe_dialog_no);
        page.onBackPressed();
        press(page.cancelDialog, R.id.pwe_dialog_yes);
        assertTrue(page.isFinishing());
        shadowOf(checkout).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("bank_back_pressed", flutterResult().get("result"));
    }

    @Test
    public void pageErrorEndsWithTrxnNotAllowedButCardValidationStays() {
        openBankPage();
        // An error flag with error_status cardvalidation leaves the page open. Any other
        // error_status ends it with trxn_not_allowed and passes msg as the error.
        assertNull(pageReply("{\"flag\":\"1\",\"error_status\":\"cardvalidation\"}"));
        Map<String, Object> answer = pageReply("{\"flag\":\"1\",\"error_status\":\"declined\",\"msg\":\"Declined\"}");
        assertEquals("trxn_not_allowed", answer.get("result"));
        assertEquals("Declined", ((Map<?, ?>) answer.get("payment_response")).get("error"));
    }

    @Test
    public void pageErrorWithoutErrorStatusStillEnds() {
        openBankPage();
        // With no error_status the page still ends, with error_server_error.
        assertEquals("error_server_error", pageReply("{\"flag\":\"1\",\"msg\":\"Declined\"}").get("result"));
    }

    @Test
    public void pageSuccess() {
        openBankPage();
        Map<String, Object> answer = pageReply("{\"flag\":\"0\",\"status\":\"success\",\"txnid\":\"" + txn.txnId + "\"}");
        assertEquals("payment_successfull", answer.get("result"));
        assertEquals(txn.txnId, ((Map<?, ?>) answer.get("payment_response")).get("txnid"));
    }

    private void openAutoOtpPage() {
        // Set before loading, so the checkout's data names the consent activity the page will
        // start.
        txn.autoOtpPackage = "com.google.android.gms";
        txn.autoOtpClass = "com.google.android.gms.Consent";
        openBankPage();
        // The manifest names Play services' version; Robolectric has no Play services, and their
        // answer turns auto-OTP off: play a started retriever instead.
        assertEquals(ConnectionResult.SERVICE_INVALID, GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(page));
        // Waits until the page has turned auto-OTP off after that check, then sets it back on.
        waitUntil(() -> !page.autoOtp);
        page.autoOtp = true;
    }

    @Test
    public void otpScriptPutIntoAPageThatFinishedFirst() {
        List<Runnable> downloads = new ArrayList<>(); // held, as behind slow logo downloads
        // Background AsyncTask work is queued into downloads instead of run.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        openAutoOtpPage();
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, "https://bank/otp");
        waitUntil(() -> page.otpTimer != null);
        page.otpTimer.cancel(); // no more ticks: the page's last script is then the one that arrives
        // The held tasks run only after the page finished and the timer stopped. The OTP script
        // must still be injected.
        downloads.forEach(Runnable::run);
        waitUntil(() -> String.valueOf(shadowOf(page.webView).getLastEvaluatedJavascript()).contains("function pwe_submit_otp"));
    }

    @Test
    public void smsConsentOtpPopupSubmitAndCopy() {
        openAutoOtpPage();
        shadowOf(page).setCallingActivity(new ComponentName(page.getPackageName(), "Checkout"));
        ComponentName consent = new ComponentName(txn.autoOtpPackage, txn.autoOtpClass);
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(consent);
        // Plays the retriever's start, then the broadcast carrying a consent intent, which the
        // page starts for result.
        new SmsRetrieverCallback(page).onSuccess(null);
        page.sendBroadcast(new Intent(SMS_RETRIEVED_ACTION).putExtra(EXTRA_STATUS, Status.RESULT_SUCCESS)
                .putExtra(EXTRA_CONSENT_INTENT, new Intent().setComponent(consent)));
        shadowOf(Looper.getMainLooper()).idle();
        Intent consentScreen = shadowOf(page).getNextStartedActivityForResult().intent;
        // From this message the six-digit 123456 ends up in otpInput, not the amount.
        shadowOf(page).receiveResult(consentScreen, Activity.RESULT_OK, new Intent().putExtra(EXTRA_SMS_MESSAGE, "OTP for payment of Rs 2400.00 is 123456"));
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, "https://bank/otp");
        waitUntil(() -> page.otpPopup.getVisibility() == View.VISIBLE);
        assertEquals("123456", page.otpInput.getText().toString());

        page.copyButton.performClick();
        ClipboardManager clipboard = page.getSystemService(ClipboardManager.class);
        // Copy puts the OTP on the clipboard and toasts "OTP Copied".
        assertEquals("123456", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("OTP Copied", ShadowToast.getTextOfLatestToast());
        page.otpSubmit.performClick();
        assertEquals("Submitting the OTP, Please wait....", page.otpMessage.getText().toString());
        page.closeButton.performClick();
        // Submit shows the waiting message, and close hides the popup.
        assertEquals(View.GONE, page.otpPopup.getVisibility());
    }
}
