/*
 * Applies a countdown tick on the UI thread: kind 0 writes the fragment's current countdown into
 * statusText, and any other kind completes the payment through BaseFragment.
 */
package app.payment.ui2;

public final class UiUpdateRunnable implements Runnable {

    // 0 = update countdown text, otherwise = finish the payment
    public final int kind;
    public final PollTask task;

    public UiUpdateRunnable(PollTask pollTask, int i) {
        this.kind = i;
        this.task = pollTask;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                PollTask pollTask = task;
                // Reads countdown when this runs, so the number shown may already be lower than
                // when the tick queued the update.
                pollTask.fragment.statusText.setText("We are expecting your payment by few hours, You should be automatically redirecting into app in " + pollTask.fragment.countdown + " secounds.");
                return;
            default:
                BaseFragment.completePayment(task.fragment);
                return;
        }
    }
}
