package scanner;

import android.os.Handler;

/** The state a decode thread shares with its callbacks: a lock, whether it runs, and the result handler. */
public class DecodeWorker {
    public final Object lock = new Object();
    /**
     * This field is not volatile, so other threads see a change only when both sides synchronize
     * on lock.
     */
    public boolean running;
    public Handler handler;

    public DecodeWorker(Handler handler) {
        this.handler = handler;
    }
}
