/*
 * Base class for the kit's Robolectric tests. Each test gets a fresh local PaymentServer with one
 * transaction and reaches the checkout as the app does, through a Flutter method call on
 * MainActivity. startPayment captures the intent MainActivity starts and builds PWECouponsActivity
 * from it. flutterResult later feeds the checkout's result back to MainActivity, whose channel
 * reply lands in flutterAnswer. The expected order is startServer (run by JUnit), then
 * loadedCheckout, then openOption. flutterResult is valid only once the checkout is finishing.
 */
package kit.checkout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import androidx.fragment.app.Fragment;
import app.payment.model.OptionItem;
import app.payment.ui.EmiAdapter;
import com.easebuzz.payment.kit.PWECouponsActivity;
import com.easebuzz.payment.kit.R;
import com.university.apps.MainActivity;
import io.flutter.plugin.common.MethodChannel;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import standin.PaymentServer;

/** The app's wiring for the kit's tests: Flutter's call → MainActivity → the checkout → Flutter's answer. */
public abstract class CheckoutFlow {
    protected PaymentServer server;
    protected PaymentServer.Transaction txn;
    protected MainActivity main;
    protected Intent checkoutIntent;
    protected PWECouponsActivity checkout;
    protected Object flutterAnswer;

    @Before
    public void startServer() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        server = PaymentServer.start();
        // Points the kit's requests at this server.
        server.useAsBaseUrl();
        // Subclass @Before methods run after this one, so they can still change the transaction's
        // fields before loading.
        txn = server.createTransaction("key-b", "100.00");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected PWECouponsActivity startPayment(String accessKey) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The reply is kept only on success. An error or notImplemented leaves flutterAnswer as it
        // was.
        main.getFlutterEngine().getDartExecutor().getBinaryMessenger().invokeMethod("easebuzz", "startPayment",
                Map.of("access_key", accessKey), new MethodChannel.Result() {
                    public void success(Object result) { flutterAnswer = result; }
                    public void error(String code, String message, Object details) { }
                    public void notImplemented() { }
                });
        // The intent is kept so flutterResult can answer this same request.
        checkoutIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        checkout = Robolectric.buildActivity(PWECouponsActivity.class, checkoutIntent).setup().get();
        return checkout;
    }

    protected PWECouponsActivity loadedCheckout() {
        startPayment(txn.accessKey);
        // The option list gets its adapter only after the server's reply, so this marks a loaded
        // checkout.
        waitUntil(() -> checkout.optionList.getAdapter() != null);
        return checkout;
    }

    protected static void waitUntil(BooleanSupplier done) {
        // Twelve seconds of wall time, then "timed out". Each pass runs queued main-looper work
        // and sleeps 10 ms so server threads can progress.
        long end = System.currentTimeMillis() + 12000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T openOption(String code) {
        EmiAdapter adapter = (EmiAdapter) checkout.optionList.getAdapter();
        // The adapter's controller field holds the options. Every row whose code matches is
        // clicked; an unknown code clicks nothing.
        List<OptionItem> options = (List<OptionItem>) adapter.controller;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).code.equals(code)) {
                adapter.getView(i, null, checkout.optionList).findViewById(R.id.option_container).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Returns whatever fragment is in the container, so an unknown code can yield null or an
        // earlier fragment. A wrong type fails at the caller's assignment.
        return (T) checkout.fragmentManager.findFragmentById(R.id.payment_fragment_container);
    }

    protected static void press(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What Flutter receives from MainActivity for the finished checkout. */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> flutterResult() {
        // Requires a finishing checkout. Its result is handed to MainActivity, whose channel reply
        // fills flutterAnswer.
        assertTrue("the checkout ended", checkout.isFinishing());
        shadowOf(main).receiveResult(checkoutIntent, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        return (Map<String, Object>) flutterAnswer;
    }
}
