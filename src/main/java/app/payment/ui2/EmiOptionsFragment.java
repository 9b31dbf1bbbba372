/*
 * Shows a list of banks with their EMI plans for the host coupons activity. On view creation it
 * looks for EMI data cached as a JSON string in preferences. If the data is present,
 * loadEmiOptions parses it at once. If it is absent, the fragment shows a progress dialog and
 * enqueues an EMI options request whose reply goes to an ActionCallback of kind 15, which reaches
 * the helper, preferences and message view through the getters. Parsed data becomes BankLogoItem
 * entries, each holding EmiPlanItem plans, that feed a BankLogoAdapter, and destroying the
 * fragment blanks the stored EMI bank selection.
 */
package app.payment.ui2;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.payment.ui.BankLogoAdapter;

import payment2.ActionCallback;

import clientRequestsApi.RetroAPI;

import com.easebuzz.payment.kit.PWECouponsActivity;
import com.easebuzz.payment.kit.R;

import app.payment.config.DeviceConfig;

import dialogs.DialogHelper;

import java.util.ArrayList;

import listeners.ItemClickListener;

import app.payment.model.BankLogoItem;
import app.payment.model.EmiPlanItem;

import org.json.JSONArray;
import org.json.JSONObject;

import payment.PlainTextConverterFactory;

import retrofit2.Call;
import retrofit2.Retrofit;

public class EmiOptionsFragment extends Fragment {

    public ActionCallback requests;
    public DeviceConfig session;
    public CouponHelper emiHelper;
    public ListView listView;
    public LinearLayout contentLayout, errorLayout;
    public Button proceedButton;
    public TextView messageView;
    public PWECouponsActivity couponsActivity;
    public View rootView;
    public DialogHelper dialogHelper;
    public Dialog progressDialog;
    /**
     * Holds BankLogoItem entries for the adapter; loadEmiOptions replaces the list on each call,
     * so banks from an earlier parse never carry over.
     */
    public ArrayList emiPlans;
    public String customerId = "";
    public boolean needsRefresh = true;

    // The reply handler (ActionCallback kind 15) reads these under its own names.
    public CouponHelper getMessenger() { return emiHelper; }
    public DeviceConfig getPreferences() { return session; }
    public TextView getErrorText() { return messageView; }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.payu_fragment_emi_options, container, false);
        // If the host is another activity, couponsActivity stays null and is passed as it is to
        // the adapter in loadEmiOptions.
        if (getActivity() instanceof PWECouponsActivity) {
            couponsActivity = (PWECouponsActivity) getActivity();
        }

        session = new DeviceConfig(getActivity(), 19);
        emiHelper = new CouponHelper(getActivity());
        requests = new ActionCallback(getActivity(), 26);
        dialogHelper = new DialogHelper(getActivity());
        customerId = session.getCustomerId();
        needsRefresh = true;
        progressDialog = dialogHelper.createProgressDialog(getActivity());
        emiPlans = new ArrayList();

        contentLayout = rootView.findViewById(R.id.content_layout);
        errorLayout = rootView.findViewById(R.id.error_layout);
        messageView = rootView.findViewById(R.id.message_view);

        listView = rootView.findViewById(R.id.payu_list);
        // This is an exact, case-sensitive match on "TV"; any other device type keeps the default
        // selector and button background.
        if (session.getDeviceType().equals("TV")) {
            listView.setSelector(getResources().getDrawable(R.drawable.tv_payu_selector));
        }
        listView.setOnItemClickListener(new ItemClickListener(this, 1));

        proceedButton = rootView.findViewById(R.id.continue_button);
        if (session.getDeviceType().equals("TV")) {
            proceedButton.setBackground(getActivity().getResources().getDrawable(R.drawable.tv_btn_selector_2));
            emiHelper.styleTvButton(proceedButton);
        }

        proceedButton.setOnClickListener(new com.google.android.material.datepicker.m_2(this, 1));
        // The empty default doubles as the cache-miss marker, so a stored empty string also
        // triggers the network request.
        String emiPlansPrefs = ((SharedPreferences) session.preferences).getString("pwe_emi_plans_banks_data", "");
        if (emiPlansPrefs.equals("")) {
            progressDialog.show();
            // Each request gets a fresh Retrofit instance; the plain-text converter hands the body
            // over as a string, and calls go through the helper's HTTP client.
            RetroAPI api = new Retrofit.Builder().baseUrl(emiHelper.getBaseUrl()).addConverterFactory(new PlainTextConverterFactory()).callFactory(emiHelper.createHttpClient()).build().create(RetroAPI.class);
            Call call = api.getEMIOptions(customerId, "1");
            // The call is asynchronous: onCreateView returns the view with the progress dialog
            // still showing, before any reply arrives.
            call.enqueue(new ActionCallback(this, 15));
        } else {
            loadEmiOptions();
        }
        return rootView;
    }

    @Override
    public final void onDestroy() {
        // Both selection keys are reset to empty with commit, which writes synchronously, before
        // super.onDestroy runs.
        DeviceConfig session = this.session;
        ((SharedPreferences.Editor) session.editor).putString("pwe_selected_emi_bank", "").commit();
        ((SharedPreferences.Editor) session.editor).putString("pwe_selected_emi_bankCode", "").commit();
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        needsRefresh = true;
        super.onResume();
    }

    /**
     * Each element of the cached array carries bank_code, bank_logo, display_name and an emis
     * array of plan objects; missing strings become "" and missing numbers 0.0. A parse failure or
     * an empty result hides the content layout and shows the error text, which is also passed to
     * the helper's showMessage.
     */
    public final void loadEmiOptions() {
        boolean hasError = false;
        int flag = 0;
        String errorMessage = "Error in loading EMI Options";

        emiPlans = new ArrayList();
        ArrayList arrayList = new ArrayList();
        ArrayList imagesList = new ArrayList();

        DeviceConfig session = this.session;
        String emiPlansPrefs = ((SharedPreferences) session.preferences).getString("pwe_emi_plans_banks_data", "");

        JSONObject currentEmiObject = null;
        String logoFileName = "";
        try {
            // An empty or malformed cache throws here before any bank is added, so the catch sets
            // its message and the empty-list branch below then replaces it with "NO Emi options
            // available".
            JSONArray emiPlansJson = new JSONArray(emiPlansPrefs);
            for (int i = 0; i < emiPlansJson.length(); i++) {
                String splittedImagePath = "";
                JSONObject currentJSONEmiObject = emiPlansJson.getJSONObject(i);
                BankLogoItem bankItem = new BankLogoItem();
                arrayList = new ArrayList();
                bankItem.emiPlans = arrayList;

                String bankId = Integer.toString(i);
                bankItem.bankCode = (currentJSONEmiObject.optString("bank_code", ""));
                bankItem.logoPath = (currentJSONEmiObject.optString("bank_logo", ""));
                bankItem.name = (currentJSONEmiObject.optString("display_name", ""));

                arrayList = new ArrayList();
                flag = 0;
                // optJSONArray returns null when "emis" is missing, and length() then throws
                // NullPointerException, which ends the parse in the catch.
                JSONArray currentBankJSONArray = currentJSONEmiObject.optJSONArray("emis");
                while (flag < currentBankJSONArray.length()) {
                    EmiPlanItem currentEmiPlan = new EmiPlanItem();
                    currentEmiObject = currentBankJSONArray.getJSONObject(flag);
                    currentEmiPlan.emiId = (currentEmiObject.optString("emi_id", ""));
                    currentEmiPlan.description = (currentEmiObject.optString("description", ""));
                    double emiAmount = currentEmiObject.optDouble("emi_amount", 0.0);
                    currentEmiPlan.setEmiAmount(emiAmount);
                    currentEmiPlan.setPrincipalAmount(currentEmiObject.optDouble("principal_amount", 0.0));
                    double tenure = currentEmiObject.optDouble("emi_tenure", 0.0);
                    currentEmiPlan.setEmiTenure(tenure);
                    currentEmiPlan.setRateOfInterest(currentEmiObject.optDouble("rate_of_interest", 00));
                    currentEmiPlan.setFlatRate(currentEmiObject.optDouble("is_flat_rate", 0.0));
                    currentEmiPlan.setDiscount(currentEmiObject.optDouble("discount", 0.0));
                    currentEmiPlan.setTotalInterest(currentEmiObject.optDouble("total_interest", 0.0));
                    // The total is recomputed as tenure times instalment rather than read from the
                    // JSON; for example, tenure 6 and emi_amount 1750.5 give 10503.0, whatever
                    // principal_amount and total_interest hold.
                    currentEmiPlan.setTotalAmount((tenure * emiAmount));
                    arrayList.add(currentEmiPlan);
                    flag += 1;
                }

                splittedImagePath = currentJSONEmiObject.optString("bank_logo", "");
                String[] splittedLogoObject = splittedImagePath.split("/");
                // This keeps the text after the last slash, so "img/banks/logo1.png" gives
                // "logo1.png". A path with no slash stays whole, while one made only of slashes
                // splits to an empty array, and index -1 throws.
                logoFileName = splittedLogoObject[splittedLogoObject.length-1];
                bankItem.emiPlans = (arrayList);
                emiPlans.add(bankItem);
            }

        } catch (Exception | Error e) {
            hasError = true;
            errorMessage = "Unable to prepare emi options.";
        }

        if (emiPlans.size() > 0) {
            BankLogoAdapter emiAdapter = new BankLogoAdapter(couponsActivity, emiPlans);
            listView.setAdapter(emiAdapter);
            emiHelper.adjustListView(listView);
        } else {
            hasError = true;
            errorMessage = "NO Emi options available";
        }

        if(hasError){
            emiHelper.showMessage(errorMessage);
            contentLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            messageView.setText(errorMessage);
        }
    }
}
