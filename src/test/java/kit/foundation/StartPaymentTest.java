/*
 * Tests MainActivity's method channel. A startPayment call from Dart starts the checkout activity
 * for a result and keeps the channel result pending, and the checkout's result intent is later
 * turned into a map for Flutter. The flutter field records what the channel answers, so each test
 * checks answer after driving the call through dartCalls and, where needed, endedCheckout.
 */
package kit.foundation;

import android.content.*;
import app.payment.config.*;
import com.easebuzz.payment.kit.*;
import com.university.apps.*;
import io.flutter.plugin.common.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import standin.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The channel call starts the checkout, and the checkout's result goes back to Flutter as a map. */
@RunWith(RobolectricTestRunner.class)
public class StartPaymentTest {
    PaymentServer server;
    PaymentServer.Transaction txn;
    MainActivity main;
    /**
     * Holds the last channel answer; error and notImplemented become strings so a test can compare
     * them too.
     */
    Object answer;
    final MethodChannel.Result flutter = new MethodChannel.Result() {
        public void success(Object result) { answer = result; }
        public void error(String code, String message, Object details) { answer = "error " + code; }
        public void notImplemented() { answer = "notImplemented"; }
    };

    @Before
    public void setUp() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        server = PaymentServer.start();
        server.useAsBaseUrl();
        txn = server.createTransaction("key-a", "250.00");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Invokes the easebuzz channel as Dart would, with the transaction's access key, and returns
     * the activity started for a result, or null when the call starts none.
     */
    ShadowActivity.IntentForResult dartCalls(String method) {
        main.getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .invokeMethod("easebuzz", method, Map.of("access_key", txn.accessKey), flutter);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /**
     * Starts the checkout from the intent the call produced, ends it with the given code, result
     * and response, and hands its result back to MainActivity as onActivityResult would receive
     * it.
     */
    PWECouponsActivity endedCheckout(int code, String result, String response) {
        Intent intent = dartCalls("startPayment").intent;
        PWECouponsActivity checkout = Robolectric.buildActivity(PWECouponsActivity.class, intent).setup().get();
        checkout.finishWithResult(code, result, response);
        shadowOf(main).receiveResult(intent, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        return checkout;
    }

    @Test
    public void channelCallOpensCheckoutWhichLoadsTheTransaction() {
        ShadowActivity.IntentForResult started = dartCalls("startPayment");
        assertEquals(100, started.requestCode);
        assertEquals(PWECouponsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("key-a", started.intent.getStringExtra("access_key"));
        assertSame(flutter, main.pendingResult);

        // Building the checkout fetches the transaction details, after which the transaction id
        // shows up in the stored preferences.
        Robolectric.buildActivity(PWECouponsActivity.class, started.intent).setup();
        SharedPreferences prefs = (SharedPreferences) new DeviceConfig(main, 19).store;
        DeviceRolesTest.waitFor(() -> txn.txnId.equals(prefs.getString("pwe_merchant_txn_id", "")));
        assertTrue(server.requests.contains("POST payment/details"));
        assertNull("Flutter is answered only when the checkout ends", answer);
        // An unknown method starts nothing and is answered notImplemented at once.
        assertNull(dartCalls("somethingElse"));
        assertEquals("notImplemented", answer);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void jsonResponseReachesFlutterAsNestedMap() {
        // -1 is RESULT_OK; the JSON response is converted recursively, objects to maps and arrays
        // to lists, with a JSON null kept as a present key mapped to null.
        endedCheckout(-1, "payment_successfull", "{\"status\":\"success\",\"amount\":\"250.00\",\"udf\":null,\"items\":[1,{\"a\":2}]}");
        Map<String, Object> map = (Map<String, Object>) answer;
        assertEquals("payment_successfull", map.get("result"));
        Map<String, Object> response = (Map<String, Object>) map.get("payment_response");
        assertEquals("success", response.get("status"));
        assertTrue(response.containsKey("udf") && response.get("udf") == null);
        assertEquals(java.util.List.of(1, Map.of("a", 2)), response.get("items"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void responseThatIsNotJsonOrMissingGivesTheErrorMap() {
        // A response that is not JSON is wrapped: error holds the result and error_msg holds the
        // raw text.
        endedCheckout(0, "payment_failed", "bank declined");
        Map<String, Object> map = (Map<String, Object>) answer;
        assertEquals("payment_failed", map.get("result"));
        assertEquals(Map.of("error", "payment_failed", "error_msg", "bank declined"), map.get("payment_response"));

        answer = null;
        Intent closed = dartCalls("startPayment").intent;
        // Both fields then hold the string null rather than being left out.
        shadowOf(main).receiveResult(closed, android.app.Activity.RESULT_CANCELED, null);
        assertEquals("a checkout closed with no data still answers", Map.of("error", "null", "error_msg", "null"), ((Map<String, Object>) answer).get("payment_response"));
    }
}

