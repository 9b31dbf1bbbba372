package scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.google.zxing.client.android.Intents;

/** A barcode capture session: its scanner view, beep player and main-thread handler. */
public class ScanSession extends CaptureManager {
    public final DecoratedBarcodeView scannerView;
    public final BeepManager beepPlayer;
    /**
     * Bound to the main looper, so posted results run on the UI thread whichever thread posts
     * them.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ScanSession(Activity activity, DecoratedBarcodeView scannerView) {
        super(activity, scannerView);
        this.scannerView = scannerView;
        this.beepPlayer = new BeepManager(activity);
    }

    /** The library sets only its own beep player from the intent; this session's follows it too. */
    @Override
    public void initializeFromIntent(Intent intent, Bundle savedInstanceState) {
        super.initializeFromIntent(intent, savedInstanceState);
        // The beep stays on unless the intent sets BEEP_ENABLED to false; a null intent leaves it
        // on.
        if (intent != null && !intent.getBooleanExtra(Intents.Scan.BEEP_ENABLED, true)) {
            beepPlayer.setBeepEnabled(false);
        }
    }

    /** A result posted to handler is dropped once the session is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message of this handler.
        handler.removeCallbacksAndMessages(null);
    }

    /** Finishes the capture activity with the scanned result. */
    @Override
    public void returnResult(BarcodeResult rawResult) {
        super.returnResult(rawResult);
    }
}
