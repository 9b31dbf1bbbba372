/*
 * Implements a WebView ValueCallback that receives a value and discards it.
 */
package app.payment.ui2;

import android.webkit.ValueCallback;

public final class DiscardingValueCallback implements ValueCallback {
    public final int kind;

    public DiscardingValueCallback(int i) {
        this.kind = i;
    }

    @Override
    public final void onReceiveValue(Object value) {
        // Every kind falls through to one cast and return, so kind has no effect, and a non-String
        // value throws ClassCastException.
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            default:
                String ignored = (String) value;
                return;
        }
    }
}
