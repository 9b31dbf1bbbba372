/*
 * Builds the mandate form each time its view is created. It inflates c_payment_form and gives each
 * of six input views a FocusBackgroundListener whose kind is the view's place in one array. It
 * fills three spinners: two from string-array resources and one from the net banking list
 * CouponHelper returns. Besides the view references and deviceConfig, its only state is the four
 * pick strings.
 */
package app.payment.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.easebuzz.payment.kit.R;

import java.util.ArrayList;

import app.payment.config.DeviceConfig;
import app.payment.model.BankItem2;
import app.payment.model.BankOption;

/**
 * The mandate form: card fields, phone and e-mail (TV focus backgrounds through
 * FocusBackgroundListener) and three spinners, authentication mode, account type and bank, whose
 * picks SpinnerSelectionListener kinds 0-2 store in authMode, accountType and bankCode/bankName.
 */
public class PaymentFragment extends Fragment {
    public DeviceConfig deviceConfig;
    public View cardNumberView, nameView, expiryView, cvvView, phoneView, emailView;
    /**
     * Empty strings mean no pick has been stored yet. onCreateView does not reset them, so they
     * survive a rebuilt view.
     */
    public String authMode = "", accountType = "", bankCode = "", bankName = "";

    public PaymentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.c_payment_form, container, false);
        deviceConfig = new DeviceConfig(getActivity(), 19);
        cardNumberView = rootView.findViewById(R.id.mandate_card_number);
        nameView = rootView.findViewById(R.id.mandate_name);
        expiryView = rootView.findViewById(R.id.mandate_expiry);
        cvvView = rootView.findViewById(R.id.mandate_cvv);
        phoneView = rootView.findViewById(R.id.mandate_phone);
        emailView = rootView.findViewById(R.id.mandate_email);
        // The array index is the kind: card number 0, name 1, expiry 2, CVV 3, phone 4, e-mail 5.
        // Reordering the array changes which kind each view gets.
        View[] fields = {cardNumberView, nameView, expiryView, cvvView, phoneView, emailView};
        for (int type = 0; type < fields.length; type++) {
            fields[type].setOnFocusChangeListener(new FocusBackgroundListener(this, type));
        }
        ArrayList<BankOption> banks = new ArrayList<>();
        // Each BankItem2 from the "Net Banking" list becomes a BankOption of its code and name. An
        // empty list leaves the bank spinner with no entries.
        for (BankItem2 bank : new CouponHelper(getActivity()).getBankList("Net Banking", "NA")) {
            banks.add(new BankOption(bank.code, bank.name));
        }
        Spinner authSpinner = rootView.findViewById(R.id.mandate_auth_mode);
        Spinner accountSpinner = rootView.findViewById(R.id.mandate_account_type);
        Spinner bankSpinner = rootView.findViewById(R.id.mandate_bank);
        authSpinner.setAdapter(ArrayAdapter.createFromResource(getActivity(), R.array.c_mandate_auth_modes, android.R.layout.simple_spinner_item));
        accountSpinner.setAdapter(ArrayAdapter.createFromResource(getActivity(), R.array.c_mandate_account_types, android.R.layout.simple_spinner_item));
        bankSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, banks));
        // A Spinner also reports its initial selection once it is laid out. With a non-empty
        // adapter, the first entry reaches these listeners without a user pick.
        authSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 0));
        accountSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 1));
        bankSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 2));
        return rootView;
    }
}
