/*
 * Shows a list of EMI plans passed in through its arguments, with a pay button hidden at start.
 * When the list is non-empty, an EmiAdapter and an item-click listener are attached, and an
 * ActionCallback becomes the adapter's controller. On destroy it clears the stored selected-plan
 * description.
 */
package app.payment.ui2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import payment2.ActionCallback;
import app.payment.config.DeviceConfig;
import listeners.ItemClickListener;
import app.payment.model.EmiPlanItem;
import app.payment.ui.EmiAdapter;

import com.easebuzz.payment.kit.PWECouponsActivity;
import com.easebuzz.payment.kit.R;
import com.google.android.material.datepicker.m_2;

import java.util.List;

public class EmiPlanListFragment extends Fragment {

    public View rootView;
    public ListView listView;
    public EmiAdapter adapter;
    /**
     * Reset to null on every onCreateView, so a recreated view starts with no plan chosen.
     */
    public EmiPlanItem selectedPlan = null;

    public boolean isIntialized = true;

    public List emiPlans;

    public Button payButton;

    public UiHelper uiHelper;
    public ActionCallback refreshHelper;

    public DeviceConfig deviceConfig;

    public EmiPlanListFragment() {

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.emi_plan_list_layout, container, false);
        boolean isIssuerAllowed = getActivity() instanceof PWECouponsActivity;
        uiHelper = new UiHelper(getActivity());
        deviceConfig = new DeviceConfig(getActivity(), 19);
        refreshHelper = new ActionCallback(getActivity(), 26);
        isIntialized = true;
        selectedPlan = null;
        // getArguments must be non-null; a missing "emi_plan_list" entry yields null, which leaves
        // the list without an adapter.
        emiPlans = (List) getArguments().getSerializable("emi_plan_list");
        listView = rootView.findViewById(R.id.emi_list_view);
        payButton = rootView.findViewById(R.id.emiButton);
        if(deviceConfig.deviceType().equals("TV")){
            payButton.setBackground(getActivity().getResources().getDrawable(R.drawable.roundedit));
            listView.setSelector(getResources().getDrawable(R.drawable.listselector));
            uiHelper.applyTvButtonStyle(payButton);
        }
        payButton.setVisibility(View.GONE);
        payButton.setOnClickListener(new m_2(this, 4));
        // A null or empty list sets no adapter and no click listener, so the ListView shows
        // nothing.
        if(emiPlans != null && emiPlans.size() > 0){
            adapter = new EmiAdapter(getActivity() ,R.layout.emi_plan_list_item, emiPlans);
            adapter.plans = emiPlans;
            adapter.prefs = deviceConfig;
            adapter.activity = getActivity();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new ItemClickListener(this, 4));
            uiHelper.applyTvListStyle(listView);
            adapter.controller = new ActionCallback(this, 19);
        }
        return rootView;
    }

    /**
     * Writes an empty pwe_selected_emi_plan_desc with commit, which saves synchronously before the
     * fragment finishes, so a stored plan description does not outlive this screen.
     */
    @Override
    public final void onDestroy() {
        ((SharedPreferences.Editor) deviceConfig.editor).putString("pwe_selected_emi_plan_desc", "");
        ((SharedPreferences.Editor) deviceConfig.editor).commit();
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        // Sets the flag back to true on each resume, matching the value onCreateView gives it.
        isIntialized = true;
        super.onResume();
    }


}
