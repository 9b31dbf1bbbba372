/*
 * Watches the bank page's web view loads. When the activity's autoOtp flag is set, each finished
 * load starts a timer that runs a PollTimerTask at once and then every second, handing it the
 * activity, a Handler and the timer. Page starts and URL loads keep the default behaviour.
 */
package app.payment.ui2;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.easebuzz.payment.kit.PWEBankPageActivity;

import java.util.Timer;

public final class BankPageWebClient extends WebViewClient {
    public final PWEBankPageActivity activity;

    public BankPageWebClient(PWEBankPageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        // Polling runs only when the activity's autoOtp flag is set, and a new timer starts on every
        // finished page load.
        if (this.activity.autoOtp) {
            // Created inside the callback, so it posts to the thread that WebView callbacks run
            // on, which is the main thread.
            Handler handler = new Handler();
            Timer timer = new Timer();
            timer.scheduleAtFixedRate(new PollTimerTask(this.activity, handler, timer), 0L, 1000L);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        super.onPageStarted(webView, str, bitmap);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        return false;
    }
}
