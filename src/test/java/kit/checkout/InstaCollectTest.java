/*
 * Drives the insta collect screen, opened from the checkout's option list, against the server. It
 * covers initiation, the served page and its JavaScript bridge, the notify countdown, a transfer
 * that is already paid, cancel, and a status poll that fails.
 */
package kit.checkout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.view.View;
import app.payment.ui2.BaseFragment;
import app.payment.ui2.JsBridge;
import com.easebuzz.payment.kit.PWECouponsActivity;
import com.easebuzz.payment.kit.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Insta collect / bank transfer, opened from the checkout's option list. */
@RunWith(RobolectricTestRunner.class)
public class InstaCollectTest extends CheckoutFlow {
    private BaseFragment screen;

    /**
     * Shared start: the loader shows as soon as initiate is tapped, and the wait ends when polling
     * starts or the checkout has already finished, as it does when the transfer is paid.
     */
    private void initiated() {
        loadedCheckout();
        screen = openOption("instacollectview");
        screen.initiateButton.performClick();
        assertEquals(View.VISIBLE, checkout.loader.getVisibility());
        waitUntil(() -> screen.pollingStarted || checkout.isFinishing());
    }

    @Test
    public void initiateServesThePageAndTheNotifyCountdownEndsPending() {
        initiated();
        assertEquals(View.GONE, checkout.loader.getVisibility());
        assertEquals(2, PWECouponsActivity.flowState);
        assertTrue(shadowOf(screen.contentView).getLastLoadedUrl().contains("insta_collect/page"));
        JsBridge bridge = (JsBridge) shadowOf(screen.contentView).getJavascriptInterface("PwePayStatus");
        assertEquals("key-b", bridge.getAccessKeyFromApp());
        assertEquals(screen.paymentParams.get("insta_account_number"), bridge.getIsInstaAccountNoFromApp());

        // Notify with no channel ticked only shows an error; ticking SMS is what the bridge then
        // reports as 1.
        screen.notifyButton.performClick();
        assertEquals("Please select notification option to send details", screen.notifyErrorText.getText().toString());
        screen.smsCheckBox.setChecked(true);
        assertEquals("1", bridge.getIsInstaSmsFromApp());
        // Lowered so the countdown after notify ends quickly and the checkout finishes as pending.
        screen.countdown = 5;
        screen.notifyButton.performClick();
        assertTrue(screen.statusDialog.isShowing());
        waitUntil(checkout::isFinishing);
        assertEquals("payment_pending", flutterResult().get("result"));
    }

    @Test
    public void paidTransferIsReportedByTheStatusCheck() {
        // Marked paid before initiation, so the first status check finishes the checkout with
        // success.
        server.markPaid("key-b");
        initiated();
        assertEquals("payment_successfull", flutterResult().get("result"));
    }

    @Test
    public void cancelEndsUserCancelled() {
        initiated();
        screen.cancelButton.performClick();
        waitUntil(checkout::isFinishing);
        assertEquals("cancelled", txn.status());
        assertEquals("user_cancelled", flutterResult().get("result"));
    }

    @Test
    public void statusPollFailingAfterPollingStartedEndsWithServerError() {
        initiated();
        // Moving the base URL to an unreachable local port makes the next poll fail.
        screen.paymentBaseUrl = "http://127.0.0.1:1/";
        waitUntil(() -> checkout.statusDialog != null && checkout.statusDialog.isShowing());
        press(checkout.statusDialog, R.id.pwe_dialog_yes);
        assertEquals("error_server_error", flutterResult().get("result"));
    }
}
