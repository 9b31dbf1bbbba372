/*
 * Receives Retrofit's asynchronous replies for three server calls, selected by kind: payment
 * initiation, collect-request cancellation and payment-status checks. Initiation and cancellation
 * bodies are passed as raw strings to static handlers on BaseFragment. Status bodies are parsed
 * here and either complete the payment or start the fragment's six-second poll loop. The
 * pollingStarted flag keeps that loop from being scheduled a second time.
 */
package app.payment.ui2;

import java.util.Timer;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PaymentCallback implements Callback<String> {

    // 0 = initiate payment, 1 = cancel collect request, otherwise = payment status check
    public final int kind;
    public final BaseFragment fragment;

    public PaymentCallback(BaseFragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override
    public final void onFailure(Call<String> call, Throwable th) {
        switch (this.kind) {
            case 0:
                fragment.hostActivity.hideLoader();
                fragment.apiHelper.showMessage("Server error occured., Please try again");
                fragment.enableActions();
                return;
            case 1:
                fragment.hostActivity.hideLoader();
                fragment.enableActions();
                fragment.stopPolling();
                fragment.hostActivity.showStatusDialog("Server error occured.", "Please try another transaction.", "error_server_error");
                return;
            default:
                // A status-check failure before polling has begun starts the loop instead of
                // failing. Once pollingStarted is true, a further failure stops polling and shows
                // the server-error dialog.
                Timer timer = fragment.pollTimer;
                if (fragment.pollingStarted) {
                    fragment.stopPolling();
                    fragment.hostActivity.showStatusDialog("Server error occured.", "Please try another transaction.", "error_server_error");
                    return;
                }
                fragment.pollingStarted = true;
                // PollTask kind 0 runs at once and then every 6000 ms on pollTimer.
                timer.scheduleAtFixedRate(new PollTask(fragment, 0), 0, 6000);
                return;

        }
    }

    @Override
    public final void onResponse(Call<String> call, Response<String> response) {
        switch (this.kind) {
            case 0:
                try {
                    fragment.hostActivity.hideLoader();
                    // Retrofit's body() is null for a non-2xx reply, so toString throws and the
                    // catch shows the server-error dialog; the loader is already hidden by then.
                    String str = response.body().toString();
                    BaseFragment.handleInitiateResponse(fragment, str);
                    return;
                } catch (Exception e) {
                    fragment.hostActivity.showStatusDialog("Server error occured.", "Please try another transaction.", "error_server_error");
                    return;
                }
            case 1:
                try {
                    fragment.hostActivity.hideLoader();
                    String str2 = response.body().toString();
                    BaseFragment.handleCancelResponse(fragment, str2);
                    return;
                } catch (Exception e3) {
                    fragment.hostActivity.showStatusDialog("Server error occured.", "Please try another transaction.", "error_server_error");
                    return;
                }
            default:
                if (response != null) {
                    try {
                        // Expects a JSON body with a string field "status". For example,
                        // {"status":"false"} starts polling if it is not yet running,
                        // {"status":"true"} completes the payment, and any other value is ignored.
                        String string5 = new JSONObject(response.body().toString()).getString("status");
                        if (string5.equals("false")) {
                            if (!fragment.pollingStarted) {
                                fragment.pollingStarted = true;
                                fragment.pollTimer.scheduleAtFixedRate(new PollTask(fragment, 0), 0, 6000);
                                return;
                            }
                            // A "false" while polling is already running does nothing here; the
                            // timer keeps firing.
                            return;
                        } else if (string5.equals("true")) {
                            BaseFragment.completePayment(fragment);
                            return;
                        } else {
                            return;
                        }
                    } catch (Exception e4) {
                        // An unparseable body or a missing status field shows the error dialog but
                        // leaves any running poll timer scheduled.
                        fragment.hostActivity.showStatusDialog("Server error occured.", "Please try another transaction.", "error_server_error");
                        return;
                    }
                }
                return;
        }
    }
}
