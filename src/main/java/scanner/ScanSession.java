package scanner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/** A barcode capture session: its scanner view, beep player and main-thread handler. */
public class ScanSession extends CaptureManager {
    public final DecoratedBarcodeView scannerView;
    public final BeepManager beepPlayer;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ScanSession(Activity activity, DecoratedBarcodeView scannerView) {
        super(activity, scannerView);
        this.scannerView = scannerView;
        this.beepPlayer = new BeepManager(activity);
    }

    /** Finishes the capture activity with the scanned result. */
    @Override
    public void returnResult(BarcodeResult rawResult) {
        super.returnResult(rawResult);
    }
}
