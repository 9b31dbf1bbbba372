/*
 * Binds cashback coupon rows for a list screen. The rows come from the public items field, not
 * from the list given to the constructor. getView recycles row views through a CouponDetailHolder
 * tag, draws the selected state and loads the logo. Taps reach selectItem, which calls the
 * callback and then redraws.
 */
package app.payment.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.easebuzz.payment.kit.R;

import java.util.ArrayList;
import java.util.List;

import app.payment.config.DeviceConfig;
import app.payment.model.PaymentDetails;
import app.payment.ui2.CouponHelper;
import payment2.ActionCallback;

/**
 * Cashback coupon rows (PaymentDetails): a row tap checks or unchecks the coupon through
 * callback.onItemChecked, the logo opens the coupon's details view (CouponClickListener kinds 0/1).
 */
public final class CashbackCouponAdapter extends ArrayAdapter {
    /**
     * These public fields are set after construction. getView needs activity, items and
     * imageLoader, and selectItem needs items and callback, so all of them must be set before rows
     * are drawn or tapped.
     */
    public FragmentActivity activity;
    public ArrayList items;
    public DeviceConfig paymentConfig;
    public ActionCallback callback;
    public CouponHelper imageLoader;

    public CashbackCouponAdapter(Context context, int layoutResId, List list) {
        super(context, layoutResId, list);
    }

    /** Checks the row's coupon if it was unchecked, else unchecks it, and redraws the rows. */
    public final void selectItem(int position) {
        PaymentDetails item = (PaymentDetails) items.get(position);
        // The second argument is the requested state. A row with selected 0 asks to be checked
        // (true), and a row with selected 1 asks to be unchecked (false).
        callback.onItemChecked(item, item.selected == 0, position);
        // Rebinding every row from items shows the status text and background after the callback
        // has run.
        notifyDataSetChanged();
    }

    @Override
    public final View getView(int position, View view, ViewGroup group) {
        CouponDetailHolder holder;
        // A row is inflated and its holder cached only when there is no recycled view. Otherwise
        // the cached holder is reused.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.c_cashback_item, group, false);
            holder = new CouponDetailHolder();
            holder.container = (LinearLayout) view.findViewById(R.id.cashback_item_container);
            holder.icon = (ImageView) view.findViewById(R.id.cashback_item_icon);
            holder.title = (TextView) view.findViewById(R.id.cashback_item_title);
            holder.subtitle = (TextView) view.findViewById(R.id.cashback_item_subtitle);
            holder.amount = (TextView) view.findViewById(R.id.cashback_item_amount);
            holder.status = (TextView) view.findViewById(R.id.cashback_item_status);
            view.setTag(holder);
        } else {
            holder = (CouponDetailHolder) view.getTag();
        }
        PaymentDetails item = (PaymentDetails) items.get(position);
        holder.title.setText(item.name);
        holder.subtitle.setText(item.cardNumber);
        holder.amount.setText(String.valueOf(item.amount));
        // Only selected == 1 counts as selected. Any other value shows an empty status and the
        // unselected background.
        holder.status.setText(item.selected == 1 ? "Selected" : "");
        holder.container.setBackgroundResource(item.selected == 1 ? R.drawable.bg_item_selected : R.drawable.bg_item_unselected);
        imageLoader.loadImage(item.logoUrl, holder.icon, R.drawable.ic_summary_logo_placeholder);
        // Listeners are recreated on each bind because a recycled view may now show a different
        // position. Kind 0 is the row tap and kind 1 is the logo tap.
        holder.container.setOnClickListener(new CouponClickListener(this, position, 0));
        holder.icon.setOnClickListener(new CouponClickListener(this, position, 1));
        return view;
    }
}
