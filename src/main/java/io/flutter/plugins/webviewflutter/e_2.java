package io.flutter.plugins.webviewflutter;

import android.content.Intent;

import com.easebuzz.payment.kit.PWECouponsActivity;
import com.university.apps.MainActivity;

import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Method-call handler; kind selects the role. Kind 16 serves MainActivity's channel: the call
 * "startPayment" keeps its Result in MainActivity.pendingResult (answered in onActivityResult) and
 * opens the checkout for request code 100, with every call argument as a String extra of the same
 * name (for example "access_key").
 */
public final class e_2 implements MethodChannel.MethodCallHandler {
    public final Object owner;
    public final int kind;

    public e_2(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (kind) {
            case 16: {
                // Any other method on this channel is answered as not implemented and opens
                // nothing.
                if (!"startPayment".equals(call.method)) {
                    result.notImplemented();
                    return;
                }
                MainActivity activity = (MainActivity) owner;
                // Stored before the launch so the checkout's result can answer this call; a second
                // call replaces a Result not yet answered.
                activity.pendingResult = result;
                Intent intent = new Intent(activity, PWECouponsActivity.class);
                // Arguments that are not a map launch the checkout with no extras.
                if (call.arguments instanceof Map) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) call.arguments).entrySet()) {
                        // Null values are skipped; every other value arrives in its String form,
                        // so the number 499 becomes "499".
                        if (entry.getValue() != null) {
                            intent.putExtra(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                        }
                    }
                }
                activity.startActivityForResult(intent, 100);
                break;
            }
            default:
                result.notImplemented();
                break;
        }
    }
}
