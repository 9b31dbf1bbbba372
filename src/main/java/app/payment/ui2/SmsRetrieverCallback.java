/*
 * Ties the Play services SMS flow to the bank page. A successful start of retrieval registers the
 * activity's SMS receiver for the SMS_RETRIEVED broadcast, and a failure clears autoOtp.
 * handleConsentIntent checks a received broadcast and launches its consent intent through
 * consentLauncher, and onActivityResult takes the message returned by that consent screen. The
 * activity's autoOtp, smsReceived and smsMessage fields are the state shared across these steps.
 */
package app.payment.ui2;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.content.ContextCompat;

import com.easebuzz.payment.kit.PWEBankPageActivity;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import compat.IntentSecurityHelper;

public final class SmsRetrieverCallback implements ActivityResultCallback<ActivityResult>, OnSuccessListener<Void>, OnFailureListener {
    public final PWEBankPageActivity activity;

    public SmsRetrieverCallback(final PWEBankPageActivity activity) {
        this.activity = activity;
    }

    /**
     * Launching needs every check to pass: the action is SMS_RETRIEVED, the status code is 0, the
     * calling activity's package matches the stored merchant package, the consent intent has no
     * flags, and it resolves to the stored package and class. A failed check, or any exception or
     * Error along the way, such as a null extra or calling activity, ends the method silently.
     */
    public void handleConsentIntent(Intent pendingIntent) {
        PWEBankPageActivity activity = this.activity;
        try {
            if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(pendingIntent.getAction())) {
                Bundle extras = pendingIntent.getExtras();
                if (((Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS")).getStatusCode() == 0) {
                    try {
                        // Both stored values default to NA when absent, so an unset preference
                        // only matches a package literally named NA.
                        if (activity.getCallingActivity().getPackageName().equals(((SharedPreferences) activity.deviceConfig.preferences).getString("pwe_merchant_pkg_name", "NA"))) {
                            Intent intent = (Intent) extras.getParcelable("com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT");
                            // Flags are read before the helper calls made on API 26 and later, so
                            // the flags check below uses the values as received.
                            int flags = intent.getFlags();
                            if (Build.VERSION.SDK_INT >= 26) {
                                IntentSecurityHelper.prepareIntent(intent);
                                IntentSecurityHelper.validateIntent(intent);
                            }
                            // Only launch the consent intent when it carries no flags and resolves to the configured component
                            if (flags == 0) {
                                ComponentName resolveActivity = intent.resolveActivity(activity.getPackageManager());
                                String packageName = resolveActivity.getPackageName();
                                String className = resolveActivity.getClassName();
                                if (packageName.equals(((SharedPreferences) activity.deviceConfig.preferences).getString("pwe_auto_otp_pkg_name", "NA")) && className.equals(((SharedPreferences) activity.deviceConfig.preferences).getString("pwe_auto_otp_class_name", "NA"))) {
                                    activity.consentLauncher.launch(intent);
                                }
                            }
                        }
                    } catch (ActivityNotFoundException e) {
                    }
                }
            }
        } catch (Exception | Error e2) {
        }
    }

    @Override
    public void onActivityResult(ActivityResult activityResult) {
        Intent data = activityResult.getData();
        if (data != null) {
            try {
                PWEBankPageActivity activity = this.activity;
                // Results are ignored once auto-OTP is off, for example after onFailure has
                // cleared it.
                if (activity.autoOtp) {
                    // smsReceived keeps only the first SMS that arrives; later results are ignored.
                    if (!activity.smsReceived) {
                        activity.smsReceived = true;
                        // smsMessage is null if the result carries no message extra, yet
                        // smsReceived still stays true.
                        activity.smsMessage = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                    }
                }
            } catch (Exception unused) {
            }
        }
    }

    @Override
    public void onFailure(Exception exc) {
        // Clearing autoOtp turns off auto-OTP handling for this page.
        this.activity.autoOtp = false;
    }

    @Override
    public void onSuccess(Void voidR) {
        try {
            IntentFilter intentFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
            PWEBankPageActivity activity = this.activity;
            // The receiver is registered as exported because the broadcast comes from the Play
            // services process; any exception or Error here is swallowed, which leaves autoOtp on
            // with no receiver.
            ContextCompat.registerReceiver(activity, activity.smsReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
        } catch (Exception | Error unused) {
        }
    }
}
