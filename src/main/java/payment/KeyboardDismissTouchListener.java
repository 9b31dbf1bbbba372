/*
 * Consumes touches on an edit text so that taps schedule a delayed keyboard task instead of
 * reaching the view. A down event is always consumed and posts the task; lastTouchTime toggles
 * between a timestamp and zero to spot a second down within 30 ms. Move events deselect the field
 * and post the task but are not consumed. editText and inputMethodManager must be set beforehand;
 * any exception is swallowed and the touch reported as unhandled.
 */
package payment;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import tasks.KeyboardShowTask;

public final class KeyboardDismissTouchListener implements View.OnTouchListener {
    public long lastTouchTime;
    public EditText editText;
    public InputMethodManager inputMethodManager;

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        try {
            int actions = motionEvent.getAction();
            EditText edittext = this.editText;
            InputMethodManager mgr = this.inputMethodManager;

            if(actions == MotionEvent.ACTION_DOWN)
            {
                long time= System.currentTimeMillis();
                // a second touch within 30 ms of the first one deselects the field
                if(this.lastTouchTime!=0&&(time-this.lastTouchTime)<30)
                {
                    edittext.setSelected(false);
                    this.hideKeyboardDelayed(mgr);
                    return true;
                }
                // Example: a down at 1000 stores 1000, one at 1020 takes the branch above and
                // leaves 1000 stored, and one at 1100 resets to 0 so the next down starts a new
                // pair.
                if (lastTouchTime == 0)
                    lastTouchTime = time;
                else
                    lastTouchTime = 0;
                this.hideKeyboardDelayed(mgr);
                return true;
            }
            else if(motionEvent.getAction()==MotionEvent.ACTION_MOVE)
            {
                edittext.setSelected(false);
                this.hideKeyboardDelayed(mgr);
            }

        } catch (Exception e) {

        }
        return false;
    }

    public final void  hideKeyboardDelayed(InputMethodManager mgr)
    {
            try
            {
                // The no-argument Handler binds to the calling thread's looper and throws without
                // one, which the catch swallows; the task runs 25 ms later.
                new Handler().postDelayed(new KeyboardShowTask(this, mgr, 1, false), 25);
            }
            catch (Exception e) {
            }
    }
}
