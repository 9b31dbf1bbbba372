package app.payment.ui2;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The action code picks the request it handles: 1 is initiate, 2 is cancel, and any other value is
 * the status poll.
 */
public final class UpiNetworkCallback implements Callback<String>, ActivityResultCallback<ActivityResult> {
    public final UpiFragment fragment;
    public final int action;

    public UpiNetworkCallback(final UpiFragment fragment, final int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(ActivityResult activityResult) {
        this.fragment.activityResultReceived = true;
    }

    @Override
    public void onFailure(Call<String> call, Throwable th) {
        switch (this.action) {
            case 1: {
                final UpiFragment upiFragment = this.fragment;
                upiFragment.submitEnabled = true;
                upiFragment.toastHelper.showToast("Server error occured., Please try again");
                upiFragment.dismissWaitingDialog();
                return;
            }
            case 2: {
                final UpiFragment upiFragment2 = this.fragment;
                upiFragment2.paymentHelper.dismissProgress();
                // The failure counters are static, so they are shared by every fragment instance
                // and never reset here. Cancel gives up on the third failure.
                if (++UpiFragment.cancelFailureCount <= 2) {
                    upiFragment2.toastHelper.showToast("Please try again");
                } else {
                    upiFragment2.stopStatusPolling();
                    upiFragment2.paymentHelper.sendFailure("Server error occured.", "Please try another transaction.", "error_server_error");
                }
                return;
            }
            default: {
                // Status polling tolerates three failures and stops on the fourth. The scheduled
                // flag prevents a second check from being queued while one is pending.
                if (++UpiFragment.statusFailureCount <= 3) {
                    final UpiFragment upiFragment3 = this.fragment;
                    if (upiFragment3.statusCheckScheduled) {
                        return;
                    }
                    upiFragment3.statusCheckScheduled = true;
                    upiFragment3.scheduleStatusCheck();
                }
                else {
                    final UpiFragment upiFragment4 = this.fragment;
                    upiFragment4.stopStatusPolling();
                    upiFragment4.paymentHelper.sendFailure("Server error occured.", "Please try another transaction.", "error_server_error");
                }
                return;
            }
        }
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        switch (this.action) {
            case 1: {
                UpiFragment upiFragment = this.fragment;
                try {
                    // A null body throws here, and the catch turns that into a server-error
                    // failure.
                    UpiFragment.handleInitiateResponse(upiFragment, ((String) response.body()).toString());
                } catch (Exception unused) {
                    upiFragment.dismissWaitingDialog();
                    upiFragment.stopStatusPolling();
                    upiFragment.paymentHelper.sendFailure("Server error occured.", "Please try another transaction.", "error_server_error");
                }
                return;
            }
            case 2: {
                final UpiFragment upiFragment2 = this.fragment;
                upiFragment2.paymentHelper.dismissProgress();
                try {
                    UpiFragment.handleCancelResponse(upiFragment2, ((String) response.body()).toString());
                } catch (Exception unused) {
                    if (++UpiFragment.cancelErrorCount <= 2) {
                        upiFragment2.toastHelper.showToast("Please try again");
                    } else {
                        upiFragment2.stopStatusPolling();
                        upiFragment2.paymentHelper.sendFailure("User pressed back button on bank page.", "Please try another transaction.", "bank_back_pressed");
                    }
                }
                return;
            }
            default: {
                UpiFragment upiFragment3 = this.fragment;
                if (response != null) {
                    try {
                        final String string = ((String) response.body()).toString();
                        final JSONObject jsonObject = new JSONObject(string);
                        // The status comes back as the strings "true" or "false", not as booleans.
                        // Any other value is ignored and no further check is scheduled.
                        if (jsonObject.getString("status").equals("false")) {
                            if (!upiFragment3.statusCheckScheduled) {
                                upiFragment3.statusCheckScheduled = true;
                                upiFragment3.scheduleStatusCheck();
                            }
                        }
                        else if (jsonObject.getString("status").equals("true") && !upiFragment3.paymentCancelled) {
                            upiFragment3.dismissWaitingDialog();
                            final String string2 = jsonObject.getString("payment_response");
                            upiFragment3.getActivity().runOnUiThread(new PaymentStatusTask(string2, string2, 1, upiFragment3));
                        }
                    }catch (Exception e) {
                        // Parse errors use their own counter, separate from statusFailureCount.
                        if (++UpiFragment.statusErrorCount <= 3) {
                            if (!upiFragment3.statusCheckScheduled) {
                                upiFragment3.statusCheckScheduled = true;
                                upiFragment3.scheduleStatusCheck();
                            }
                        } else {
                            upiFragment3.stopStatusPolling();
                            upiFragment3.paymentHelper.sendFailure("Server error occured.", "Please try another transaction.", "error_server_error");
                        }
                    }
                }
                return;
            }
        }
    }
}
