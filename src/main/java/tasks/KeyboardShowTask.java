package tasks;

import android.view.inputmethod.InputMethodManager;

import payment.KeyboardDismissTouchListener;

/**
 * Posted by KeyboardDismissTouchListener a moment after a touch on its field: kind 1 hides the soft
 * keyboard of owner.editText, any other kind shows it. cursorVisible is applied to the field.
 */
public final class KeyboardShowTask implements Runnable {
    public final KeyboardDismissTouchListener owner;
    public final InputMethodManager inputMethodManager;
    public final int kind;
    public final boolean cursorVisible;

    public KeyboardShowTask(KeyboardDismissTouchListener owner, InputMethodManager inputMethodManager, int kind, boolean cursorVisible) {
        this.owner = owner;
        this.inputMethodManager = inputMethodManager;
        this.kind = kind;
        this.cursorVisible = cursorVisible;
    }

    @Override
    public final void run() {
        try {
            // Applied before either branch, so hiding the keyboard also sets the cursor as asked.
            owner.editText.setCursorVisible(cursorVisible);
            if (kind == 1) {
                // Flags 0 hide the keyboard even when it was shown explicitly.
                inputMethodManager.hideSoftInputFromWindow(owner.editText.getWindowToken(), 0);
            } else {
                // Focus comes first because showSoftInput acts only on the view that holds input
                // focus.
                owner.editText.requestFocus();
                inputMethodManager.showSoftInput(owner.editText, 0);
            }
        } catch (Exception e) {
            // The field may be gone by the time the task runs; the keyboard is then left as it is.
        }
    }
}
