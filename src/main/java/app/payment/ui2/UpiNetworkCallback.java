/*
 * Receives Retrofit string responses for the UPI fragment's network calls, with the action code
 * naming the call: 1 for starting the payment, 2 for cancelling it, and any other code for a
 * status poll. Failures are counted in static counters on UpiFragment and answered with a retry or
 * a toast until a limit is passed; after that, polling stops and a failure is sent. Status polls
 * reschedule through scheduleStatusCheck, and statusCheckScheduled keeps at most one check
 * pending. A true status hands payment_response to a PaymentStatusTask on the UI thread.
 */
package app.payment.ui2;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class UpiNetworkCallback implements Callback<String>, ActivityResultCallback<ActivityResult> {
    public final UpiFragment fragment;
    public final int action;

    public UpiNetworkCallback(final UpiFragment fragment, final int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(ActivityResult activityResult) {
        // Only the arrival of a result is recorded; its code and data are not read.
        this.fragment.activityResultReceived = true;
    }

    @Override
    public void onFailure(Call<String> call, Throwable th) {
        switch (this.action) {
            case 1: {
                fragment.submitEnabled = true;
                fragment.toastHelper.showToast("Server error occured., Please try again");
                fragment.dismissWaitingDialog();
                return;
            }
            case 2: {
                fragment.paymentHelper.hideLoader();
                // The counter is static and shared by all UpiFragment instances; the first and
                // second failures show a toast, and the third stops polling and sends the failure.
                if (++UpiFragment.cancelFailureCount <= 2) {
                    fragment.toastHelper.showToast("Please try again");
                } else {
                    fragment.stopStatusPolling();
                    fragment.paymentHelper.sendFailure("Server error occured.", "Please try another transaction.", "error_server_error");
                }
                return;
            }
            default: {
                // The first three failed polls each schedule one check, and the fourth fails the
                // flow; if a check is already scheduled, the failure is still counted but nothing
                // new is queued.
                if (++UpiFragment.statusFailureCount <= 3) {
                    if (fragment.statusCheckScheduled) {
                        return;
                    }
                    fragment.statusCheckScheduled = true;
                    fragment.scheduleStatusCheck();
                }
                else {
                    fragment.stopStatusPolling();
                    fragment.paymentHelper.sendFailure("Server error occured.", "Please try another transaction.", "error_server_error");
                }
                return;
            }
        }
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        switch (this.action) {
            case 1: {
                try {
                    // A null body makes toString throw, and that is handled the same way as a
                    // malformed reply.
                    UpiFragment.handleInitiateResponse(fragment, response.body().toString());
                } catch (Exception unused) {
                    fragment.dismissWaitingDialog();
                    fragment.stopStatusPolling();
                    fragment.paymentHelper.sendFailure("Server error occured.", "Please try another transaction.", "error_server_error");
                }
                return;
            }
            case 2: {
                fragment.paymentHelper.hideLoader();
                try {
                    UpiFragment.handleCancelResponse(fragment, response.body().toString());
                } catch (Exception unused) {
                    // cancelErrorCount is separate from cancelFailureCount, so parse errors and
                    // network failures each allow two retries; past that, the failure is reported
                    // as a back press rather than a server error.
                    if (++UpiFragment.cancelErrorCount <= 2) {
                        fragment.toastHelper.showToast("Please try again");
                    } else {
                        fragment.stopStatusPolling();
                        fragment.paymentHelper.sendFailure("User pressed back button on bank page.", "Please try another transaction.", "bank_back_pressed");
                    }
                }
                return;
            }
            default: {
                // A null response is ignored outright and nothing is rescheduled from here.
                if (response != null) {
                    try {
                        final String string = response.body().toString();
                        final JSONObject jsonObject = new JSONObject(string);
                        // status is read as a string: false asks for another check, true finishes
                        // only if the user has not cancelled, and any other value does nothing.
                        if (jsonObject.getString("status").equals("false")) {
                            if (!fragment.statusCheckScheduled) {
                                fragment.statusCheckScheduled = true;
                                fragment.scheduleStatusCheck();
                            }
                        }
                        else if (jsonObject.getString("status").equals("true") && !fragment.paymentCancelled) {
                            fragment.dismissWaitingDialog();
                            final String string2 = jsonObject.getString("payment_response");
                            fragment.getActivity().runOnUiThread(new PaymentStatusTask(string2, string2, 1, fragment));
                        }
                    }catch (Exception e) {
                        // Parse errors and missing keys share the three-retry limit of
                        // statusErrorCount, which is kept apart from statusFailureCount used for
                        // network failures.
                        if (++UpiFragment.statusErrorCount <= 3) {
                            if (!fragment.statusCheckScheduled) {
                                fragment.statusCheckScheduled = true;
                                fragment.scheduleStatusCheck();
                            }
                        } else {
                            fragment.stopStatusPolling();
                            fragment.paymentHelper.sendFailure("Server error occured.", "Please try another transaction.", "error_server_error");
                        }
                    }
                }
                return;
            }
        }
    }
}
