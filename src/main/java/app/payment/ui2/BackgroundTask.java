package app.payment.ui2;

import android.os.AsyncTask;

import com.easebuzz.payment.kit.PWEBankPageActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * kind 0 downloads activity.otpScriptUrl into activity.otpScript; kind 1 and other kinds hand the work to the
 * owner's runInBackground.
 */
public final class BackgroundTask extends AsyncTask {
    public final int kind;
    public final Object owner;

    public BackgroundTask(Object owner, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    private final void clearState() {
    }

    @Override
    public final Object doInBackground(Object[] params) {
        switch (this.kind) {
            case 0:
                PWEBankPageActivity activity = (PWEBankPageActivity)this.owner;
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = null;

                try {
                    URLConnection connection = (new URL(activity.otpScriptUrl)).openConnection();
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    String line;
                    // readLine strips line endings, so each line gets a "\n" added back, which
                    // leaves a trailing newline at the end.
                    while((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed download keeps nothing of what was read before the error.
                    sb.setLength(0);
                } finally {
                    try { if (reader != null) reader.close(); } catch (Exception ignored) {}
                }

                // After a failure this is an empty string, which no page gets.
                return sb.toString();
            case 1:
                ((BaseFragment)this.owner).runInBackground();
                break;
            default:
                ((UpiFragment)this.owner).runInBackground();
        }

        return null;
    }

    @Override
    public void onPostExecute(Object var) {
        switch (this.kind) {
            case 0:
                // On the main thread, like the poll ticks: a page whose first tick (otpTimer) came before the
                // script gets it now; a page that finishes later gets it on its first tick.
                PWEBankPageActivity activity = (PWEBankPageActivity)this.owner;
                activity.otpScript = (String)var;
                if (activity.otpTimer != null && !activity.otpScript.isEmpty()) {
                    new JsEvalTask(activity, activity.otpScript, 0).run();
                }
                return;
            default:
                super.onPostExecute(var);
        }
    }

    @Override
    public void onPreExecute() {
        switch (this.kind) {
            case 0:
                return;
            default:
                super.onPreExecute();
        }
    }
}
