/*
 * Exercises device-facing roles: ActionCallback reading the network type and connectivity from the
 * connectivity manager, CouponHelper downloading images into a cache folder with a placeholder
 * fallback, ActionCallback handing a scanned barcode to a ScanSession, and a DecodeWorker update
 * message. Each test shapes Robolectric shadows first, then calls the role and runs the main
 * looper before it checks what reached the views, the activity or the handler.
 */
package kit.foundation;

import android.app.*;
import android.content.*;
import android.graphics.drawable.*;
import android.net.*;
import android.os.*;
import android.widget.*;
import androidx.fragment.app.*;
import app.payment.ui2.*;
import com.google.zxing.*;
import com.google.zxing.Result;
import com.google.zxing.client.android.*;
import com.journeyapps.barcodescanner.*;
import java.io.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import payment2.*;
import scanner.*;
import standin.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Network type / connectivity, image download and cache, barcode result and decode update. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRolesTest {
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Polls the condition every 10 ms for up to 10 seconds, running the main looper each round so
     * posted callbacks happen, then fails the test if the condition still does not hold;
     * StartPaymentTest uses it too.
     */
    static void waitFor(java.util.function.BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; SystemClock.sleep(10))
            shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void networkTypeAndConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // Cellular alone reads as mobile; adding wifi to the same capabilities turns the answer
        // into wifi, and no capabilities read as none.
        assertEquals("mobile", new ActionCallback(cm, 0).getNetworkType());
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        assertEquals("wifi", new ActionCallback(cm, 0).getNetworkType());
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), null);
        assertEquals("none", new ActionCallback(cm, 0).getNetworkType());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Robolectric's default active network counts as connected until all networks are cleared.
        assertTrue(new ActionCallback(activity, 26).hasConnectedNetwork());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        assertFalse(new ActionCallback(activity, 26).hasConnectedNetwork());
    }

    @Test
    public void imageDownloadAndCache() throws Exception {
        PaymentServer server = PaymentServer.start();
        try {
            CouponHelper helper = new CouponHelper(context);
            // The download is expected at pweImages/hdfc.png in the cache folder, matching the
            // URL's file name.
            File cached = new File(context.getCacheDir(), "pweImages/hdfc.png");
            ImageView first = new ImageView(context);
            helper.loadImage(server.url() + "images/banks/hdfc.png", first, android.R.drawable.ic_delete);
            waitFor(cached::exists);
            waitFor(() -> first.getDrawable() instanceof BitmapDrawable);
            assertEquals(1, server.requests.size());

            ImageView second = new ImageView(context);
            helper.loadImage(server.url() + "images/banks/hdfc.png", second, android.R.drawable.ic_delete);
            // No wait here: the cached image is set on the view at once, and the request count
            // stays at 1.
            assertTrue(second.getDrawable() instanceof BitmapDrawable);
            assertEquals("served from the cache", 1, server.requests.size());

            ImageView empty = new ImageView(context);
            // An empty URL goes straight to the placeholder resource.
            helper.loadImage("", empty, android.R.drawable.ic_delete);
            assertEquals(android.R.drawable.ic_delete, shadowOf(empty.getDrawable()).getCreatedFromResId());
        } finally {
            server.stop();
        }
        ImageView failed = new ImageView(context);
        new CouponHelper(context).loadImage("http://127.0.0.1:1/images/none.png", failed, android.R.drawable.ic_delete);
        // Gives the background download time to fail before the looper delivers the placeholder.
        SystemClock.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("a failed download caches nothing", new File(context.getCacheDir(), "pweImages/none.png").exists());
        assertEquals(android.R.drawable.ic_delete, shadowOf(failed.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void barcodeResultAndDecodeUpdate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScanSession session = new ScanSession(activity, new DecoratedBarcodeView(activity));
        // Beep is disabled, so the recorded MediaPlayer list must stay empty when the result
        // arrives.
        Intent beepOff = new Intent().putExtra(Intents.Scan.BEEP_ENABLED, false);
        session.initializeFromIntent(beepOff, null);
        List<Object> beeps = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beeps.add(player));
        Result raw = new Result("STUDENT-42", null, null, BarcodeFormat.QR_CODE);
        // The barcode text comes back as RESULT_OK under Intents.Scan.RESULT, and the activity
        // finishes.
        new ActionCallback(session, 0).barcodeResult(new BarcodeResult(raw, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), beeps);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("STUDENT-42", shadowOf(activity).getResultIntent().getStringExtra(Intents.Scan.RESULT));
        assertTrue(activity.isFinishing());
        Activity destroyed = Robolectric.buildActivity(Activity.class).setup().get();
        ScanSession ended = new ScanSession(destroyed, new DecoratedBarcodeView(destroyed));
        ended.initializeFromIntent(beepOff, null);
        new ActionCallback(ended, 0).barcodeResult(new BarcodeResult(raw, null));
        // The session is destroyed before the looper runs, so the queued result never reaches this
        // activity.
        ended.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("no result after the session is destroyed", destroyed.isFinishing());
        List<Integer> messages = new ArrayList<>();
        DecodeWorker worker = new DecodeWorker(new Handler(Looper.getMainLooper(), m -> messages.add(m.what)));
        // Of the two calls, one before running is set true and one after, exactly one posts a
        // message, and its what is zxing_preview_failed.
        new ActionCallback(worker, 0).sendUpdateMessage();
        worker.running = true;
        new ActionCallback(worker, 0).sendUpdateMessage();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(com.easebuzz.payment.kit.R.id.zxing_preview_failed), messages);
    }
}
