/*
 * Handles taps on the payment fragment's buttons, choosing one of three actions by kind: start a
 * payment request, open a countdown status dialog once a notification channel is picked, or cancel
 * a collect request. The two network actions build a Retrofit client on the fragment's shared HTTP
 * client with a plain-text converter. They hand the string reply to a PaymentCallback, whose kind
 * selects how it is handled. All state this class reads and writes lives on the fragment.
 */
package app.payment.ui2;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import clientRequestsApi.RetroAPI;

import com.easebuzz.payment.kit.R;

import payment.PlainTextConverterFactory;

import retrofit2.Retrofit;

public final class ButtonClickListener implements View.OnClickListener {

    // 0 = initiate payment, 1 = send notification, otherwise = cancel collect request
    public final int kind;
    public final BaseFragment fragment;

    public ButtonClickListener(BaseFragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                fragment.hostActivity.showLoader();
                fragment.errorText.setVisibility(View.GONE);
                fragment.errorText.setText("");
                fragment.disableActions();
                // The initiate request goes to the fragment's payment base URL, while the cancel
                // branch takes its base URL from apiHelper; the reply is handled by
                // PaymentCallback kind 0.
                Retrofit build = new Retrofit.Builder().baseUrl(fragment.paymentBaseUrl).addConverterFactory(new PlainTextConverterFactory()).callFactory(fragment.apiHelper.getHttpClient()).build();
                build.create(RetroAPI.class).submitInitiatePayment(fragment.paymentParams).enqueue(new PaymentCallback(fragment, 0));
                return;
            case 1:
                // At least one channel box must be ticked; with none, no dialog is shown and a
                // prompt is written to notifyErrorText instead.
                if (fragment.smsCheckBox.isChecked() || fragment.whatsappCheckBox.isChecked() || fragment.emailCheckBox.isChecked()) {
                    fragment.notifyErrorText.setVisibility(View.GONE);
                    fragment.enableActions();
                    View inflate = fragment.getLayoutInflater().inflate(2131427491, (android.view.ViewGroup) null);
                    fragment.statusDialog = new Dialog(fragment.getActivity());
                    fragment.statusDialog.setContentView(inflate);
                    fragment.statusText = (TextView) inflate.findViewById(R.id.insta_payment_process_status);
                    fragment.statusText.setVisibility(View.VISIBLE);
                    // -1 and -2 are the platform's MATCH_PARENT and WRAP_CONTENT, so the dialog
                    // spans the screen width and is as tall as its content.
                    fragment.statusDialog.getWindow().setLayout(-1, -2);
                    fragment.statusDialog.setCancelable(false);
                    // A ColorDrawable of 0 is fully transparent, so only the inflated layout draws
                    // a background.
                    fragment.statusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    fragment.statusDialog.show();
                    fragment.statusText.setVisibility(View.VISIBLE);
                    // Starts the redirect countdown: PollTask kind 1 runs at once and then every
                    // 1000 ms on countdownTimer, lowering fragment.countdown and refreshing
                    // statusText each tick.
                    fragment.countdownTimer.scheduleAtFixedRate(new PollTask(fragment, 1), 0, 1000);
                    return;
                }
                fragment.notifyErrorText.setVisibility(View.VISIBLE);
                fragment.notifyErrorText.setText("Please select notification option to send details");
                return;
            default:
                fragment.hostActivity.showLoader();
                fragment.disableActions();
                String s = fragment.apiHelper.getBaseUrl();
                Retrofit build2 = new Retrofit.Builder().baseUrl(s).addConverterFactory(new PlainTextConverterFactory()).callFactory(fragment.apiHelper.getHttpClient()).build();
                retrofit2.Call<String> cancelInstaCollectRequest = build2.create(RetroAPI.class).cancelInstaCollectRequest(fragment.paymentParams);
                // PaymentCallback kind 1 handles the cancel reply and hides the loader again.
                cancelInstaCollectRequest.enqueue(new PaymentCallback(fragment, 1));
                fragment.enableActions();
                return;
        }
    }
}
