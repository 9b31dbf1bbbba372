/*
 * Runs one payment end to end in Robolectric: a local payment server gets a transaction,
 * MainActivity receives the startPayment method call, the checkout is built from the intent it
 * started, the bank-transfer option is chosen and then cancelled, and the checkout's result is fed
 * back to MainActivity. Progress is printed rather than asserted, so the test fails only on an
 * exception or a timeout in waitUntil.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;

import app.payment.model.OptionItem;
import app.payment.ui.EmiAdapter;
import app.payment.ui2.BaseFragment;

import com.easebuzz.payment.kit.PWECouponsActivity;
import com.easebuzz.payment.kit.R;
import com.university.apps.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.PaymentServer;

/**
 * Starts the app under Robolectric (README "Start the app"): MainActivity, the Dart side's payment call
 * through the Flutter stand-in, the checkout with the options of a transaction on the payment-server
 * stand-in, a bank transfer that the payer cancels (the stand-in answers unpaid), and what Flutter receives at the end.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        PaymentServer server = PaymentServer.start();
        try {
            server.useAsBaseUrl();
            PaymentServer.Transaction txn = server.createTransaction("demo-access-key", "499.00");
            System.out.println("payment server stand-in: " + server.url() + ", transaction " + txn.txnId + " of " + txn.amount);

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Calls the channel as the Dart side would; MainActivity keeps this Result as
            // pendingResult and answers it once the checkout result arrives.
            main.getFlutterEngine().getDartExecutor().getBinaryMessenger().invokeMethod("easebuzz", "startPayment",
                    Map.of("access_key", txn.accessKey), new MethodChannel.Result() {
                        public void success(Object result) { System.out.println("Flutter receives: " + result); }
                        public void error(String code, String message, Object details) { System.out.println("Flutter error: " + code); }
                        public void notImplemented() { System.out.println("Flutter: not implemented"); }
                    });

            // Robolectric records the started intent instead of launching it, so the checkout is
            // built here from that recorded intent.
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            PWECouponsActivity checkout = Robolectric.buildActivity(PWECouponsActivity.class, started.intent).setup().get();
            waitUntil(() -> checkout.optionList.getAdapter() != null);
            EmiAdapter options = (EmiAdapter) checkout.optionList.getAdapter();
            System.out.println("checkout open (request " + started.requestCode + "), amount line \"" + checkout.amountText.getText() + "\", options:");
            @SuppressWarnings("unchecked")
            List<OptionItem> rows = (List<OptionItem>) options.controller;
            int transfer = -1;
            for (int i = 0; i < rows.size(); i++) {
                System.out.println("  " + rows.get(i).code + "  " + rows.get(i).title + " - " + rows.get(i).subtitle);
                // The row with code instacollectview is the bank transfer; its index is kept for
                // the click below.
                if (rows.get(i).code.equals("instacollectview")) {
                    transfer = i;
                }
            }

            options.getView(transfer, null, checkout.optionList).findViewById(R.id.option_container).performClick();
            // idle runs the main-looper work the click posted, such as the fragment transaction,
            // before the container is read.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment screen = checkout.fragmentManager.findFragmentById(R.id.payment_fragment_container);
            System.out.println("chosen: Bank Transfer → " + screen.getClass().getSimpleName());
            ((BaseFragment) screen).initiateButton.performClick();
            // The wait also ends if the checkout finishes first, so a failed request does not run
            // into the timeout.
            waitUntil(() -> ((BaseFragment) screen).pollingStarted || checkout.isFinishing());
            System.out.println("transfer details requested; the server answers unpaid while polled; the payer cancels the transfer");
            ((BaseFragment) screen).cancelButton.performClick();
            waitUntil(checkout::isFinishing);

            // Hands the checkout's result code and data to MainActivity, whose onActivityResult
            // answers the kept Result.
            shadowOf(main).receiveResult(started.intent, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        } finally {
            server.stop();
        }
    }

    static void waitUntil(BooleanSupplier done) {
        // Polls for up to 20 seconds of wall-clock time, idling the main looper each round so
        // posted callbacks run, then throws IllegalStateException.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
    }
}
