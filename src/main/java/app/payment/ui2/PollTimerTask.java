/*
 * Timer task that, on each run on the timer's thread, posts a DelayedTask with code 5 to the given
 * handler, so the follow-up work runs on the handler's thread; the activity and timer are stored
 * but not read here.
 */
package app.payment.ui2;

import android.os.Handler;

import com.easebuzz.payment.kit.PWEBankPageActivity;

import java.util.Timer;
import java.util.TimerTask;

import tasks.DelayedTask;

public final class PollTimerTask extends TimerTask {
    public final PWEBankPageActivity activity;
    public final Handler handler;
    public final Timer timer;

    public PollTimerTask(final PWEBankPageActivity activity, final Handler handler, final Timer timer) {
        this.activity = activity;
        this.handler = handler;
        this.timer = timer;
    }

    @Override
    public final void run() {
        this.handler.post(new DelayedTask(this, 5));
    }
}
