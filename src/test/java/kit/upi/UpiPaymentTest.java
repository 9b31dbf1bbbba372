/*
 * Runs the UPI screen inside the checkout against the server. It covers an installed UPI app paid
 * through an intent and polled until paid, a UPI ID that is checked, then collected and cancelled,
 * and a QR payment whose status checks fail. Status checks are spaced by the static
 * UpiFragment.statusCheckDelay, and failures are counted in the static statusFailureCount. Both
 * are shared across tests, so each test sets them before paying.
 */
package kit.upi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import app.payment.ui2.PaymentStatusTask;
import app.payment.ui2.UpiFragment;

import com.easebuzz.payment.kit.PWECouponsActivity;
import com.easebuzz.payment.kit.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import kit.checkout.CheckoutFlow;
import standin.PaymentServer;

/** UPI: Flutter call → checkout → UPI screen (apps, intent, UPI ID check, QR, collect, status polling, cancel). */
@RunWith(RobolectricTestRunner.class)
public class UpiPaymentTest extends CheckoutFlow {

    @Before
    public void upiAmountAndDelay() {
        // Every test pays 250.00, and a short check delay keeps the status polling within the
        // tests' waits.
        txn.amount = "250.00";
        UpiFragment.statusCheckDelay = 20;
    }

    private static void idle() {
        // Runs main-looper work that falls due within the next 50 ms of the shadow clock, which
        // covers the short delays set here.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    private long requests(String request) {
        // The list is locked while counting, so requests recorded meanwhile do not break the
        // stream.
        synchronized (server.requests) {
            return server.requests.stream().filter(request::equals).count();
        }
    }

    private static void pay(UpiFragment upi) {
        upi.getView().findViewById(R.id.upi_pay_button).performClick();
        idle();
    }

    @Test
    public void upiAppIntentIsPolledUntilPaid() throws Exception {
        // A UPI app on the device: an activity that opens upi:// links.
        ComponentName app = new ComponentName("in.bank.upi", "in.bank.upi.PayActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("upi");
        // With the activity and its VIEW, DEFAULT and upi filter registered, the package manager
        // resolves upi links to this one app, so the grid shows one cell.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);

        PWECouponsActivity activity = loadedCheckout();
        UpiFragment upi = openOption("upiview");
        assertEquals(1, upi.appAdapter.getCount());
        assertEquals(View.VISIBLE, upi.getView().findViewById(R.id.upi_app_section).getVisibility());
        // No option chosen yet: pay is refused.
        pay(upi);
        assertEquals("Please select a UPI payment option.", upi.upiStatusText.getText().toString());
        // Tap the app's cell.
        upi.appAdapter.getView(0, null, upi.getView().findViewById(R.id.upi_app_grid)).performClick();
        assertEquals("UPI_INTENT", upi.selectedOption);
        assertEquals("in.bank.upi", upi.selectedAppPackage);
        assertEquals(View.GONE, upi.upiStatusText.getVisibility());
        pay(upi);

        ShadowActivity.IntentForResult[] launched = new ShadowActivity.IntentForResult[1];
        // The launch is waited for because it does not happen during the tap itself.
        waitUntil(() -> (launched[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        Intent intent = launched[0].intent;
        assertEquals("in.bank.upi", intent.getPackage());
        assertEquals("upi", intent.getData().getScheme());
        // The link carries the transaction id as tr and the amount as am.
        assertEquals(txn.txnId, intent.getData().getQueryParameter("tr"));
        assertEquals("250.00", intent.getData().getQueryParameter("am"));
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent());
        // Returning from the app only marks the result as received; the payment is settled by the
        // status checks that follow.
        assertTrue(upi.activityResultReceived);

        // Unpaid: the status answers "false" and the checks go on.
        waitUntil(() -> requests("POST upi/status") >= 2);
        assertFalse(activity.isFinishing());
        server.markPaid(txn.accessKey);
        waitUntil(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("payment_successfull", result.getStringExtra("result"));

        Map<?, ?> reply = flutterResult();
        assertEquals("payment_successfull", reply.get("result"));
        assertEquals("success", ((Map<?, ?>) reply.get("payment_response")).get("status"));
    }

    @Test
    public void invalidUpiIdIsRefusedThenCollectIsCancelled() {
        PWECouponsActivity activity = loadedCheckout();
        UpiFragment upi = openOption("upiview");
        // No UPI app installed: the plain UPI ID view.
        assertEquals("upiview", upi.viewType);
        assertEquals(View.GONE, upi.getView().findViewById(R.id.upi_app_section).getVisibility());
        // Without an @ the ID is refused locally: no initiate request is sent, and submit stays
        // enabled for another try.
        upi.upiViewInput.setText("student.okbank");
        pay(upi);
        assertEquals("Please enter a valid UPI ID.", upi.upiStatusText.getText().toString());
        assertEquals(View.VISIBLE, upi.upiStatusText.getVisibility());
        assertTrue(upi.submitEnabled);
        assertEquals(0, requests("POST upi/initiate"));

        upi.upiViewInput.setText("student@okbank");
        pay(upi);
        waitUntil(() -> requests("POST upi/status") >= 1);
        // A valid ID starts a collect request, shown in the waiting dialog with the ID.
        assertEquals("UPI_ID", txn.paymentMode);
        assertTrue(upi.waitingDialog.isShowing());
        assertTrue(upi.waitingText.getText().toString().contains("student@okbank"));
        // A reply whose payment is still pending, as UpiNetworkCallback hands it on: the checks go on.
        long polled = requests("POST upi/status");
        // Dismissing the dialog first proves that the pending reply shows it again.
        upi.dismissWaitingDialog();
        new PaymentStatusTask("{\"status\":\"pending\"}", "{}", 1, upi).run();
        assertFalse(activity.isFinishing());
        assertTrue(upi.waitingDialog.isShowing());
        waitUntil(() -> requests("POST upi/status") > polled);

        // Cancel in the waiting dialog, then "Yes" in the checkout's confirm dialog.
        upi.cancelButton.performClick();
        // Cancel alone only flags the payment; the checkout ends once yes is pressed.
        assertTrue(upi.paymentCancelled);
        activity.confirmDialog.findViewById(R.id.pwe_dialog_yes).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("user_cancelled", shadowOf(activity).getResultIntent().getStringExtra("result"));
        assertEquals(PaymentServer.STATUS_CANCELLED, txn.status());
    }

    @Test
    public void qrStatusChecksGiveUpOnTheFourthFailure() {
        PWECouponsActivity activity = loadedCheckout();
        UpiFragment upi = openOption("upiview");
        upi.qrOptionView.performClick();
        assertEquals("UPI_QR", upi.selectedOption);
        // Left over from an earlier payment: each payment counts its failures from 0.
        UpiFragment.statusFailureCount = 3;
        // A long delay keeps the first check from running before the base URL is moved.
        UpiFragment.statusCheckDelay = 1000;
        pay(upi);
        waitUntil(() -> upi.qrImage.getVisibility() == View.VISIBLE);
        assertNotNull(((BitmapDrawable) upi.qrImage.getDrawable()).getBitmap());
        // The server goes away: every status check fails.
        System.setProperty("pwe.base_url", "http://127.0.0.1:1/");
        UpiFragment.statusCheckDelay = 20;
        waitUntil(activity::isFinishing);
        // Four failed checks end the checkout with a server error.
        assertEquals(4, UpiFragment.statusFailureCount);
        assertEquals("error_server_error", shadowOf(activity).getResultIntent().getStringExtra("result"));
        // Every check went to the unreachable port, so the server recorded none.
        assertEquals(0, requests("POST upi/status"));
    }
}
