/*
 * Builds the net-banking picker from the JSON bank list in the device config. Each entry becomes a
 * BankItem and goes to the top-bank grid when is_top_bank is true, otherwise to the spinner. Grid
 * taps and spinner picks arrive through listeners that carry this fragment. onBankChanged clicks
 * the pay button once the chosen source holds a bank code. topBankPosition decides which code
 * counts: at -1 the spinner's bankCode is used, and at any other value the grid's topBankCode.
 */
package app.payment.ui2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;

import app.payment.config.DeviceConfig;
import app.payment.model.BankItem;
import app.payment.ui.IssuerAdapter;

import com.easebuzz.payment.kit.R;
import com.google.android.material.datepicker.m_2;

import java.util.ArrayList;

import listeners.ItemClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Net banking: the top banks as a grid of logos and the other banks in a spinner whose row 0 is a
 * placeholder. The banks come from the payment details ("pwe_netbanking_banks").
 */
public class NetBankingFragment extends TvBaseFragment {
    public View rootView;
    public UiHelper uiHelper;
    public DeviceConfig deviceConfig;
    public IssuerAdapter topBankAdapter;
    /**
     * Index-aligned with the spinner's names: position 0 is the placeholder in both, so spinner
     * position n maps to otherBanks.get(n).
     */
    public ArrayList otherBanks;
    public Spinner otherBankSpinner;
    public Button payButton;
    public NetBankingFragment selectionListener;
    /**
     * Starts at -1, which onBankChanged reads as no grid bank chosen.
     */
    public int topBankPosition = -1;
    public int lastPosition = 0;
    public String bankSource = "";
    public String bankCode = "";
    public String topBankCode = "";
    public String bankName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pwe_fragment_netbanking, container, false);
        uiHelper = new UiHelper(getActivity());
        // The same config object also fills the inherited prefs field.
        deviceConfig = prefs = new DeviceConfig(getActivity(), 19);
        selectionListener = this;

        ArrayList topBanks = new ArrayList();
        otherBanks = new ArrayList();
        ArrayList<String> otherNames = new ArrayList<>();
        BankItem placeholder = new BankItem();
        // The empty code marks the placeholder, which onBankChanged treats as no bank.
        placeholder.code = "";
        placeholder.name = "Select other bank";
        otherBanks.add(placeholder);
        otherNames.add(placeholder.name);
        // If an entry fails to parse, the banks read before it stay in the lists. If the whole
        // string is unreadable, only the placeholder remains.
        try {
            JSONArray banks = new JSONArray(((SharedPreferences) deviceConfig.store).getString("pwe_netbanking_banks", "[]"));
            for (int i = 0; i < banks.length(); i++) {
                JSONObject json = banks.getJSONObject(i);
                BankItem bank = new BankItem();
                bank.code = json.optString("bank_code", "");
                bank.name = json.optString("bank_name", "");
                bank.logoPath = json.optString("bank_logo", "");
                // Entries without the flag count as other banks. For example, three entries
                // flagged true, absent and false give one grid logo and a spinner of three rows:
                // the placeholder plus two banks.
                if (json.optBoolean("is_top_bank", false)) {
                    topBanks.add(bank);
                } else {
                    otherBanks.add(bank);
                    otherNames.add(bank.name);
                }
            }
        } catch (JSONException e) {
            uiHelper.showMessage("Unable to load the bank list.");
        }

        GridView topBankGrid = rootView.findViewById(R.id.pwe_top_bank_grid);
        topBankAdapter = new IssuerAdapter(getActivity(), topBanks);
        topBankGrid.setAdapter(topBankAdapter);
        // The grid and spinner listeners both receive this fragment; the number passed with each
        // tells their uses apart.
        topBankGrid.setOnItemClickListener(new ItemClickListener(this, 2));

        otherBankSpinner = rootView.findViewById(R.id.pwe_other_bank_spinner);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, otherNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        otherBankSpinner.setAdapter(spinnerAdapter);
        otherBankSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 3));
        bindInput(otherBankSpinner);

        payButton = rootView.findViewById(R.id.proceed_button);
        payButton.setOnClickListener(new m_2(this, 3));
        // Only the "TV" device type gets the selector background and the focusable button styling.
        if (deviceConfig.getDeviceType().equals("TV")) {
            payButton.setBackground(getActivity().getResources().getDrawable(R.drawable.tv_btn_selector_2));
            uiHelper.styleTvButton(payButton);
        }
        return rootView;
    }

    /** Auto-proceed: a bank pick pays at once; the placeholder leaves nothing to pay with. */
    public void onBankChanged() {
        // A grid pick with topBankPosition 2 and a non-empty topBankCode clicks pay. With
        // topBankPosition -1 and an empty bankCode, as for the placeholder, nothing happens.
        if (!(topBankPosition != -1 ? topBankCode : bankCode).isEmpty()) {
            payButton.performClick();
        }
    }
}
