/*
 * Serves two kinds of rows, picked by which constructor runs: with a list, viewType is 0 and it
 * shows EMI plans; without one, viewType is 1 and it shows payment options. The untyped fields
 * change meaning with viewType. In plan mode, controller is an ActionCallback whose target is an
 * EmiPlanListFragment, plans is the list of EmiPlanItem, and selectedView is the highlighted plan
 * row. In option mode, controller is the list of OptionItem that gives the count and row data,
 * plans holds the holder of the row last bound, and selectedView is read as an ActionCallback by
 * PositionClickListener kind 3. Plan clicks use listener kind 2, which calls selectPlan; option
 * clicks use kind 3.
 */
package app.payment.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import payment2.ActionCallback;
import app.payment.config.DeviceConfig;
import app.payment.model.EmiPlanItem;
import app.payment.model.OptionItem;
import app.payment.ui2.EmiPlanListFragment;

public final class EmiAdapter extends ArrayAdapter {
    // 0 shows EMI plan rows, 1 shows option rows
    public final int viewType;

    public FragmentActivity activity;
    public DeviceConfig prefs;
    /**
     * Typed Object because it holds an ActionCallback in plan mode and the OptionItem list in
     * option mode.
     */
    public Object controller;
    /**
     * In option mode getView overwrites this field with an EmiOptionHolder, so it only holds plans
     * in plan mode.
     */
    public Object plans;
    /**
     * Cast to View in selectPlan and to ActionCallback in PositionClickListener kind 3, so its
     * content must match viewType.
     */
    public Object selectedView;

    /**
     * Nothing is passed to ArrayAdapter here, which is why getCount reads the count from
     * controller in this mode.
     */
    public EmiAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.viewType = 1;
    }

    /**
     * Stores the plan on the fragment, saves its description under pwe_selected_emi_plan_desc,
     * shows the pay button, and then moves the highlight from the previous row to this one.
     */
    public void selectPlan(int position, View itemView) {
        ActionCallback callback = (ActionCallback) this.controller;
        EmiPlanItem plan = (EmiPlanItem) ((List) plans).get(position);
        EmiPlanListFragment fragment = (EmiPlanListFragment) callback.target;
        fragment.selectedPlan = plan;
        DeviceConfig deviceConfig = fragment.deviceConfig;
        String planDesc = plan.description;
        SharedPreferences.Editor editor = (SharedPreferences.Editor) deviceConfig.editor;
        editor.putString("pwe_selected_emi_plan_desc", planDesc);
        editor.commit();
        // The pay button becomes visible only after a plan has been picked.
        fragment.payButton.setVisibility(View.VISIBLE);
        View previous = (View) this.selectedView;
        Context context = activity;
        // previous is null on the first pick, so only the new row is painted.
        if (previous != null) {
            ((LinearLayout) previous.findViewById(2131231116)).setBackground(context.getResources().getDrawable(2131165482));
        }
        ((LinearLayout) itemView.findViewById(2131231116)).setBackground(context.getResources().getDrawable(2131165520));
        this.selectedView = itemView;
    }

    @Override
    public int getCount() {
        // In plan mode the count is the size of the list given to the constructor, and getView
        // indexes plans with those positions, so plans must have at least that many entries.
        switch (viewType) {
            case 1:
                return ((ArrayList) controller).size();
            default:
                return super.getCount();
        }
    }

    @Override
    public final View getView(int position, View view, ViewGroup group) {
        switch (viewType) {
            case 0: {
                LayoutInflater layoutInflater = activity.getLayoutInflater();
                EmiPlanHolder holder;
                if (view == null) {
                    view = layoutInflater.inflate(2131427501, null, true);
                    holder = new EmiPlanHolder();
                    holder.nameView = (TextView) view.findViewById(2131231511);
                    holder.rateView = (TextView) view.findViewById(2131231510);
                    holder.feeView = (TextView) view.findViewById(2131231512);
                    holder.planLayout = (LinearLayout) view.findViewById(2131231116);
                    view.setTag(holder);
                } else {
                    holder = (EmiPlanHolder) view.getTag();
                }
                List planList = (List) this.plans;
                // Joins the description, "@", the interest rate and "%", so a description D and a
                // rate R give "D@R%".
                String name = ((EmiPlanItem) planList.get(position)).description + "@" + ((EmiPlanItem) planList.get(position)).interestRate + "%";
                holder.nameView.setText(name);
                // Double.toString shows amounts in decimal form, so 1250.5 shows as "1250.5" and
                // 1000 as "1000.0". rateView gets emiAmount and feeView gets totalAmount.
                String rate = Double.toString(((EmiPlanItem) planList.get(position)).emiAmount);
                holder.rateView.setText(rate);
                String fee = Double.toString(((EmiPlanItem) planList.get(position)).totalAmount);
                holder.feeView.setText(fee);
                // Kind 2 calls selectPlan for this position on NORMAL devices only.
                PositionClickListener listener = new PositionClickListener(this, position, 2);
                holder.planLayout.setOnClickListener(listener);
                return view;
            }
            default: {
                if (view == null) {
                    // Option rows are inflated through the layout inflater system service, with no
                    // parent.
                    view = ((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(2131427505, null);
                    EmiOptionHolder holder = new EmiOptionHolder();
                    holder.container = (LinearLayout) view.findViewById(2131231113);
                    holder.iconView = (ImageView) view.findViewById(2131231013);
                    holder.titleView = (TextView) view.findViewById(2131231457);
                    holder.subtitleView = (TextView) view.findViewById(2131231458);
                    view.setTag(holder);
                }
                EmiOptionHolder tag = (EmiOptionHolder) view.getTag();
                // The following lines read this row's views back through plans, which now refers
                // to this holder.
                this.plans = tag;
                tag.iconView.setImageResource(((OptionItem) ((ArrayList) controller).get(position)).iconRes);
                ((EmiOptionHolder) this.plans).titleView.setText(((OptionItem) ((ArrayList) controller).get(position)).title);
                ((EmiOptionHolder) this.plans).subtitleView.setText(((OptionItem) ((ArrayList) controller).get(position)).subtitle);
                ((EmiOptionHolder) this.plans).container.setOnClickListener(new PositionClickListener(this, position, 3));
                return view;
            }
        }
    }

    /**
     * The given list backs getCount in plan mode.
     */
    public EmiAdapter(Context context, int layoutResId, List list) {
        super(context, layoutResId, list);
        this.viewType = 0;
    }
}
