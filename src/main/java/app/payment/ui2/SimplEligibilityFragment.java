/*
 * Checks whether the customer is eligible for Simpl and shows the result on a logo screen.
 * Creating the view wires the widgets, hides the refresh button and calls checkEligibility at
 * once. That call shows a progress dialog and enqueues the request, whose reply goes to an
 * ActionCallback of kind 23. That handler reaches the preferences, text views, refresh button and
 * pay button through the getters. A click on the refresh button repeats the check, but only while
 * a network is connected.
 */
package app.payment.ui2;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import payment2.ActionCallback;

import clientRequestsApi.RetroAPI;

import com.easebuzz.payment.kit.PWECouponsActivity;
import com.easebuzz.payment.kit.R;

import app.payment.config.DeviceConfig;

import dialogs.DialogHelper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import payment.PlainTextConverterFactory;

import retrofit2.Call;
import retrofit2.Retrofit;

public class SimplEligibilityFragment extends Fragment implements View.OnClickListener {
    public DeviceConfig session;
    public ImageView logoImage;
    public TextView titleText, subtitleText, footerText;
    public Button proceedButton;
    public CouponHelper emiHelper;
    public DialogHelper dialogHelper;
    public ActionCallback requests;
    public PWECouponsActivity couponsActivity;
    /**
     * customerId stays null until onCreateView reads it from the session; baseUrl is copied once
     * there and reused by every retry.
     */
    public String customerId = null, eligibilityData = "", baseUrl = "";
    public Dialog progressDialog;
    public ImageView refreshButton;
    public boolean started = true;
    public View rootView;

    // The reply handler (ActionCallback) reads these under its own names.
    public DeviceConfig getPreferences() { return session; }
    public TextView getMessageText() { return subtitleText; }
    public TextView getMobileText() { return footerText; }
    public View getErrorView() { return refreshButton; }
    public Button getPayButton() { return proceedButton; }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.payu_fragment_simpl_eligibility, container, false);
        session = new DeviceConfig(getActivity(), 19);
        emiHelper = new CouponHelper(getActivity());
        dialogHelper = new DialogHelper(getActivity());
        requests = new ActionCallback(getActivity(), 26);
        if (getActivity() instanceof PWECouponsActivity) {
            couponsActivity = (PWECouponsActivity) getActivity();
        }
        started = true;
        customerId = session.getCustomerId();
        String baseURL = emiHelper.getBaseUrl();
        baseUrl = baseURL;
        progressDialog = dialogHelper.createProgressDialog(getActivity());

        logoImage = rootView.findViewById(R.id.payu_image);
        titleText = rootView.findViewById(R.id.title_text);
        subtitleText = rootView.findViewById(R.id.body_sub_text);
        footerText = rootView.findViewById(R.id.hint_text);
        refreshButton = rootView.findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(this);
        // The button is hidden at the start; the reply handler can reach it through getErrorView.
        refreshButton.setVisibility(View.GONE);

        logoImage.setImageResource(R.drawable.simpl_logo);

        proceedButton = rootView.findViewById(2131230852);

        if (session.getDeviceType().equals("TV")) {
            proceedButton.setBackground(getActivity().getResources().getDrawable(R.drawable.tv_btn_selector_2));
            emiHelper.styleTvButton(proceedButton);
        }

        proceedButton.setOnClickListener(new com.google.android.material.datepicker.m_2(this, 9));
        // This runs on every view creation, so recreating the view sends a fresh request.
        checkEligibility();
        return rootView;
    }

    /**
     * Each call builds a new OkHttp client and Retrofit instance with 60-second connect, read and
     * write timeouts. The progress dialog is shown here, and nothing in this method dismisses it.
     */
    public final void checkEligibility(){
        progressDialog.show();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(new PlainTextConverterFactory());
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        // The connect, read and write timeouts are set on the builder.
        clientBuilder.connectTimeout(60, unit);
        clientBuilder.readTimeout(60, unit);
        clientBuilder.writeTimeout(60, unit);
        RetroAPI api = retrofitBuilder.client(clientBuilder.build()).build().create(RetroAPI.class);
        Call call = api.checkSimplEligibilty(customerId, "Simpl");
        // The call is asynchronous; the method returns before the reply, which goes to
        // ActionCallback kind 23.
        call.enqueue(new ActionCallback(this, 23));
    }

    /**
     * The connectivity scan runs for any clicked view before the id is checked; only the refresh
     * button's id leads to a new check.
     */
    @Override
    public final void onClick(View v) {
        Context activity = getActivity();
        int btnTag = v.getId();
        // Only retry when at least one network is connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService("connectivity");
        boolean connected = false;
        for (Network network : connectivityManager.getAllNetworks()) {
            // getNetworkInfo can return null for a network that has just gone away; it counts as
            // not connected.
            NetworkInfo info = connectivityManager.getNetworkInfo(network);
            if (info != null && info.getState().equals(NetworkInfo.State.CONNECTED)) {
                connected = true;
                break;
            }
        }
        // With no connected network the click is dropped silently, and the screen stays as it was.
        if(connected) {
            if(btnTag == R.id.refresh_button){
                checkEligibility();
            }
        }
    }

}
