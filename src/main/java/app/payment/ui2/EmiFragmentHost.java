package app.payment.ui2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.payment.config.DeviceConfig;

import com.easebuzz.payment.kit.R;

/**
 * The EMI screen: a header with the chosen bank and close buttons, and a container that shows the
 * EMI bank list and then the plans of the chosen bank.
 */
public class EmiFragmentHost extends Fragment {
    public View rootView;
    public TextView bankText;
    public DeviceConfig prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pwe_fragment_emi_host, container, false);
        prefs = new DeviceConfig(getActivity(), 19);
        bankText = rootView.findViewById(R.id.pwe_emi_bank_text);
        rootView.findViewById(R.id.pwe_emi_close).setOnClickListener(new EmiBankClickListener(this, 0));
        rootView.findViewById(R.id.pwe_emi_cancel).setOnClickListener(new EmiBankClickListener(this, 1));
        rootView.findViewById(R.id.pwe_emi_change_bank).setOnClickListener(new EmiBankClickListener(this, 2));
        // Only on first creation; after a restore the child fragment manager brings back the shown
        // child.
        if (savedInstanceState == null) {
            showFragment(new EmiOptionsFragment(), "emibank", new Bundle());
        }
        // Runs on every view creation, so the header matches the saved choice.
        refresh();
        return rootView;
    }

    /** Back to the checkout's option list, as its back press does. */
    public void closeDialog() {
        // Goes through the activity's back handling, so that closes this screen too.
        requireActivity().onBackPressed();
    }

    public void showFragment(Fragment fragment, String tag, Bundle args) {
        fragment.setArguments(args);
        // Not added to the back stack, so back leaves the EMI screen instead of returning from
        // plans to banks.
        getChildFragmentManager().beginTransaction().replace(R.id.pwe_emi_container, fragment, tag).commit();
    }

    /** A new bank list starts with no bank and no plan chosen. */
    public void saveState() {
        SharedPreferences.Editor editor = (SharedPreferences.Editor) prefs.editor;
        editor.putString("pwe_selected_emi_bank", "");
        editor.putString("pwe_selected_emi_bankCode", "");
        editor.putString("pwe_selected_emi_plan_desc", "");
        // commit writes at once, so a refresh right after reads the cleared bank.
        editor.commit();
    }

    /** Shows the chosen EMI bank. */
    public void refresh() {
        String bank = ((SharedPreferences) prefs.store).getString("pwe_selected_emi_bank", "");
        // No saved bank shows the prompt.
        bankText.setText(bank.isEmpty() ? "Choose a bank for EMI" : "EMI with " + bank);
    }
}
