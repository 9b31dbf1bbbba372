/*
 * Runs on a java.util.Timer thread in one of two modes. Status polling posts a tasks.DelayedTask
 * to the fragment's handler. The countdown mode lowers the fragment's counter each tick, then
 * updates the text and finally finishes the payment on the UI thread.
 */
package app.payment.ui2;

import java.util.TimerTask;

public final class PollTask extends TimerTask {

    // 0 = payment status polling, otherwise = redirect countdown
    public final int kind;
    public final BaseFragment fragment;

    public PollTask(BaseFragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        BaseFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                fragment.handler.post(new tasks.DelayedTask(this, 7));
                return;
            default:
                // Example: with countdown at 4, this tick lowers it to 3 and queues the text
                // update, and the check below then queues completion.
                if (fragment.countdown > 0) {
                    fragment.countdown--;
                    fragment.hostActivity.runOnUiThread(new UiUpdateRunnable(this, 0));
                }
                if (fragment.countdown == 3) {
                    fragment.hostActivity.runOnUiThread(new UiUpdateRunnable(this, 1));
                    return;
                }
                return;
        }
    }
}
