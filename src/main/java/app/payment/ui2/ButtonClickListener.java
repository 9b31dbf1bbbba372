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
                BaseFragment fragment = this.fragment;
                fragment.hostActivity.showLoader();
                fragment.errorText.setVisibility(8);
                fragment.errorText.setText("");
                fragment.disableActions();
                Retrofit build = new Retrofit.Builder().baseUrl(fragment.paymentBaseUrl).addConverterFactory(new PlainTextConverterFactory()).callFactory(fragment.apiHelper.getHttpClient()).build();
                build.create(RetroAPI.class).submitInitiatePayment(fragment.paymentParams).enqueue(new PaymentCallback(fragment, 0));
                return;
            case 1:
                BaseFragment fragment2 = this.fragment;
                if (fragment2.smsCheckBox.isChecked() || fragment2.whatsappCheckBox.isChecked() || fragment2.emailCheckBox.isChecked()) {
                    fragment2.notifyErrorText.setVisibility(8);
                    fragment2.enableActions();
                    View inflate = fragment2.getLayoutInflater().inflate(2131427491, (android.view.ViewGroup) null);
                    fragment2.statusDialog = new Dialog(fragment2.getActivity());
                    fragment2.statusDialog.setContentView(inflate);
                    fragment2.statusText = (TextView) inflate.findViewById(R.id.insta_payment_process_status);
                    fragment2.statusText.setVisibility(View.VISIBLE);
                    fragment2.statusDialog.getWindow().setLayout(-1, -2);
                    fragment2.statusDialog.setCancelable(false);
                    fragment2.statusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    fragment2.statusDialog.show();
                    fragment2.statusText.setVisibility(View.VISIBLE);
                    fragment2.countdownTimer.scheduleAtFixedRate(new PollTask(fragment2, 1), 0, 1000);
                    return;
                }
                fragment2.notifyErrorText.setVisibility(0);
                fragment2.notifyErrorText.setText("Please select notification option to send details");
                return;
            default:
                BaseFragment fragment3 = this.fragment;
                fragment3.hostActivity.showLoader();
                fragment3.disableActions();
                String s = fragment3.apiHelper.getBaseUrl();
                Retrofit build2 = new Retrofit.Builder().baseUrl(s).addConverterFactory(new PlainTextConverterFactory()).callFactory(fragment3.apiHelper.getHttpClient()).build();
                retrofit2.Call<String> cancelInstaCollectRequest = build2.create(RetroAPI.class).cancelInstaCollectRequest(fragment3.paymentParams);
                cancelInstaCollectRequest.enqueue(new PaymentCallback(fragment3, 1));
                fragment3.enableActions();
                return;
        }
    }
}
