/*
 * Shows a screen for picking a reason to cancel a transaction. onCreateView builds the reason list
 * from a string saved in preferences, plus a closing "Any other reason" entry. It wires the submit
 * button, the cancel button and the other-reason input to listeners that get this fragment, and
 * sets a preference flag marking the screen open; onDestroyView clears that flag. When hosted by
 * PWECouponsActivity, that activity is kept in couponsActivity.
 */
package app.payment.ui2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.easebuzz.payment.kit.PWECouponsActivity;
import com.easebuzz.payment.kit.R;

import payment2.ActionCallback;
import app.payment.config.DeviceConfig;
import app.payment.model.ReasonItem;
import app.payment.ui.RadioOptionAdapter;

import java.util.ArrayList;

public class CancelReasonFragment extends Fragment {
    public Button primaryButton;
    public Button secondaryButton;
    public ListView reasonList;
    public PWECouponsActivity couponsActivity;
    public LinearLayout progressLayout;

    
    public UiHelper helper;
    
    public ArrayList reasons;
    /**
     * Empty until a reason is chosen; this fragment's own methods never set it.
     */
    public String selectedReason = "";
    
    public View rootView;
    public EditText otherReasonInput;
    public boolean isOtherReason = false;
    public View otherReasonLayout;
    public RadioOptionAdapter adapter;
    public DeviceConfig prefs;

    public CancelReasonFragment() {
    }

    

    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cancel_reason_fragment, container, false);

        helper = new UiHelper(getActivity());
        prefs = new DeviceConfig(getActivity(), 19);

        // Stays null under any other host activity, so code using couponsActivity must allow for
        // that.
        if (getActivity() instanceof PWECouponsActivity) {
            couponsActivity = (PWECouponsActivity) getActivity();
        }

        // commit writes synchronously, so the open flag is stored before the views are built;
        // onDestroyView writes false the same way.
        SharedPreferences.Editor editor = (SharedPreferences.Editor) prefs.editor;
        editor.putBoolean("pwe_is_cancel_transaction_fragment_is_open", true);
        editor.commit();

        primaryButton = rootView.findViewById(R.id.submitBtn);
        secondaryButton = rootView.findViewById(R.id.cancelButton);
        reasonList = rootView.findViewById(R.id.reasonListView);
        otherReasonInput = rootView.findViewById(R.id.otherReasonEditText);
        otherReasonLayout = rootView.findViewById(R.id.otherReasonLayout);
        helper.configureInput(otherReasonInput);
        // Kind 0 of the shared focus listener swaps this input's background between a focused and
        // a plain drawable, only on TV devices.
        otherReasonInput.setOnFocusChangeListener(new FocusBackgroundListener2(this, 0));

        progressLayout = rootView.findViewById(R.id.progressLayout);

        progressLayout.setVisibility(View.GONE);

        // Both buttons share one listener class, told apart by kind: 0 for submit and 1 for
        // cancel.
        primaryButton.setOnClickListener(new ReasonClickListener(this, 0));
        secondaryButton.setOnClickListener(new ReasonClickListener(this, 1));

        if (prefs.getDeviceType().equals("TV")) {
            primaryButton.setBackground(getActivity().getResources().getDrawable(R.drawable.submit_btn_bg));
            secondaryButton.setBackground(getActivity().getResources().getDrawable(R.drawable.submit_btn_bg));
        }

        reasons = new ArrayList();

        // Saved reasons are stored as an array-like string: ["a","b",...]
        ArrayList list = new ArrayList();
        String savedReasons = ((SharedPreferences) helper.config.preferences).getString("pwe_cancel_reasons", "");
        try {
            // Brackets and quotes are removed, then the text is split on commas: "[\"a\",\"b\"]"
            // gives a and b. A comma inside a reason would split it in two. Empty parts, as from
            // an empty saved value, are skipped.
            String[] parts = savedReasons.replace("[", "").replace("]", "").replace("\"", "").split(",");
            list = new ArrayList();
            for (String part : parts) {
                if (!part.isEmpty()) list.add(new ReasonItem(part));
            }
            // The catch-all entry is always added after the saved ones, so with nothing saved the
            // list holds only this one item.
            list.add(new ReasonItem("Any other reason"));
        } catch (Exception e) {
        }
        reasons = list;

        FragmentActivity activity = getActivity();
        adapter = new RadioOptionAdapter(activity, android.R.layout.simple_list_item_1);
        // The adapter's activity and items are set straight on its fields after construction, so
        // the adapter holds the same reasons list object as this fragment.
        adapter.activity = activity;
        adapter.items = reasons;
        reasonList.setAdapter(adapter);

        UiHelper.adjustListView(reasonList);

        adapter.callback = new ActionCallback(this, 16);

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        // The screen is closing (its close button, back press or the end of the checkout).
        ((SharedPreferences.Editor) prefs.editor).putBoolean("pwe_is_cancel_transaction_fragment_is_open", false).commit();
        super.onDestroyView();
    }
}
