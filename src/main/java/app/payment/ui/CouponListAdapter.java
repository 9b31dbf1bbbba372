/*
 * Shows available coupons, each with its code, amount and a pay button. The row count comes from
 * the coupons field, not from the list given to the constructor, and the constructor only passes
 * its arguments to ArrayAdapter. So coupons, inflater, prefs, activity and cardBinController must
 * be set before the list is drawn. Tapping the pay button runs a kind 1 PositionClickListener,
 * which validates and applies the coupon through cardBinController.dialogHelper.
 */
package app.payment.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.easebuzz.payment.kit.PWECouponsActivity;

import java.util.ArrayList;
import java.util.List;

import app.payment.config.DeviceConfig;
import app.payment.model.CouponItem;
import app.payment.ui2.CouponCallback;
import app.payment.ui2.CouponHelper;

public final class CouponListAdapter extends ArrayAdapter {
    public PWECouponsActivity activity;
    public ArrayList coupons;
    public CouponCallback cardBinController;
    public LayoutInflater inflater;
    public DeviceConfig prefs;
    public CouponHelper imageLoader;

    @Override
    public final int getCount() {
        // Throws if coupons has not been set. An empty list shows no rows.
        return coupons.size();
    }

    @Override
    public final View getView(int position, View view, ViewGroup group) {
        CouponHolder2 holder;
        if (view == null) {
            view = this.inflater.inflate(2131427499, null, true);
            holder = new CouponHolder2();
            holder.nameView = (TextView) view.findViewById(2131231425);
            holder.amountView = (TextView) view.findViewById(2131231424);
            holder.codeView = (TextView) view.findViewById(2131231422);
            holder.payButton = (Button) view.findViewById(2131230834);
            view.setTag(holder);
        } else {
            holder = (CouponHolder2) view.getTag();
        }
        TextView nameView = holder.nameView;
        ArrayList couponList = coupons;
        // The coupon code fills both the name view and the code view. Concatenating with "" turns
        // a null code into the text "null" instead of throwing.
        nameView.setText("" + ((CouponItem) couponList.get(position)).code);
        String amount = "" + ((CouponItem) couponList.get(position)).amount;
        holder.amountView.setText(amount);
        String code = "" + ((CouponItem) couponList.get(position)).code;
        holder.codeView.setText(code);
        // On TV devices the pay button gets a different background; other devices keep the
        // button's existing background.
        boolean equals = prefs.getDeviceType().equals("TV");
        View payButton = holder.payButton;
        if (equals) {
            payButton.setBackground(this.activity.getResources().getDrawable(2131165477));
        }
        // The listener is replaced on every bind, so a recycled button applies the coupon for its
        // current position.
        payButton.setOnClickListener(new PositionClickListener(this, position, 1));
        return view;
    }

    public CouponListAdapter(Context context, int position, List list) {
        super(context, position, list);
    }
}
