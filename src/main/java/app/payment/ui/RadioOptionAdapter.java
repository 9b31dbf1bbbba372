/*
 * Shows options as radio-button rows, checking each row from its item's selected flag. Clicks on
 * the row or on its button go to the ActionCallback through ItemClickListener.
 */
package app.payment.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import payment2.ActionCallback;
import app.payment.model.OptionItem;

public final class RadioOptionAdapter extends ArrayAdapter {
    /**
     * The constructor does not set activity, items or callback. They must be assigned before the
     * list is drawn, or getCount and getView throw NullPointerException.
     */
    public FragmentActivity activity;
    public ArrayList<OptionItem> items;
    /**
     * Holds only the holder of the row bound most recently.
     */
    public RadioHolder holder;
    public ActionCallback callback;

    @Override // android.widget.Adapter
    public final int getCount() {
        return this.items.size();
    }

    @Override // android.widget.ArrayAdapter, android.widget.BaseAdapter, android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        View view2;
        if (view == null) {
            view2 = ((LayoutInflater) this.activity.getSystemService("layout_inflater")).inflate(2131427496, (ViewGroup) null);
            RadioHolder radioHolder2 = new RadioHolder();
            radioHolder2.radio = (RadioButton) view2.findViewById(2131231273);
            radioHolder2.label = (TextView) view2.findViewById(2131231507);
            radioHolder2.container = (LinearLayout) view2.findViewById(2131231106);
            view2.setTag(radioHolder2);
        } else {
            view2 = view;
        }
        RadioHolder radioHolder3 = (RadioHolder) view2.getTag();
        this.holder = radioHolder3;
        radioHolder3.label.setText(this.items.get(i).label);
        // The checked state is written both ways because a recycled row keeps the state of the
        // option it showed before.
        if (this.items.get(i).selected) {
            this.holder.radio.setChecked(true);
        } else {
            this.holder.radio.setChecked(false);
        }
        // Each bind replaces the previous listeners, so the captured position stays in step with
        // recycled rows.
        this.holder.container.setOnClickListener(new ItemClickListener(this, i, 0));
        this.holder.radio.setOnClickListener(new ItemClickListener(this, i, 1));
        return view2;
    }

    public RadioOptionAdapter(Context context, int i) {
        super(context, i);
    }
}
