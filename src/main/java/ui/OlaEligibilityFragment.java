/*
 * Screen that asks the server whether the current customer is eligible for a wallet payment and
 * lets the reply handler fill the title, message and mobile texts and the pay button. onCreateView
 * sets up every view before calling checkEligibility, so the fields the handler can touch already
 * exist when the request is enqueued. The retry view calls checkEligibility again, which shows the
 * progress dialog anew.
 */
package ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.payment.config.DeviceConfig;
import app.payment.ui2.CouponHelper;

import clientRequestsApi.RetroAPI;

import com.easebuzz.payment.kit.R;
import com.google.android.material.datepicker.m_2;

import dialogs.DialogHelper;


import payment2.ActionCallback;

import retrofit2.Call;

/**
 * Checks Ola Money eligibility for the current customer when the view is created; the reply
 * (ActionCallback kind 20) fills the texts and the pay button, the retry icon asks again.
 */
public class OlaEligibilityFragment extends Fragment implements View.OnClickListener {
    public View rootView;
    public DeviceConfig preferences;
    public CouponHelper helper;
    public Dialog progressDialog;
    public TextView titleText, messageText, mobileText;
    public View errorView;
    public Button payButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.payu_fragment_simpl_eligibility, container, false);
        preferences = new DeviceConfig(getActivity(), 19);
        helper = new CouponHelper(getActivity());
        progressDialog = new DialogHelper(getActivity()).createProgressDialog(getActivity());
        rootView.findViewById(R.id.payu_image).setVisibility(View.GONE);
        titleText = rootView.findViewById(R.id.title_text);
        messageText = rootView.findViewById(R.id.body_sub_text);
        mobileText = rootView.findViewById(R.id.hint_text);
        errorView = rootView.findViewById(R.id.refresh_button);
        errorView.setOnClickListener(this);
        // The retry view starts hidden and stays so until something later shows it.
        errorView.setVisibility(View.GONE);
        payButton = rootView.findViewById(R.id.proceed_button);
        payButton.setOnClickListener(new m_2(this, 10));
        // A device type of TV gets the TV selector background and button styling; any other value
        // keeps the layout's look.
        if (preferences.getDeviceType().equals("TV")) {
            payButton.setBackground(getActivity().getResources().getDrawable(R.drawable.tv_btn_selector_2));
            helper.styleTvButton(payButton);
        }
        checkEligibility();
        return rootView;
    }

    public void checkEligibility() {
        // The dialog was built non-cancelable, so it stays up until something dismisses it; each
        // retry shows it again before a new request is enqueued.
        progressDialog.show();
        RetroAPI api = CouponHelper.api(helper.getBaseUrl());
        Call call = api.checkSimplEligibilty(preferences.getCustomerId(), "OlaMoney");
        call.enqueue(new ActionCallback(this, 20));
    }

    /** The retry icon. */
    @Override
    public void onClick(View v) {
        checkEligibility();
    }
}
