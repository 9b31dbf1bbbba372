/*
 * Shows bank rows with a name and a remote logo. getView reuses a BankLogoHolder cached in the
 * row's tag, sets the name, puts a placeholder drawable in the logo view, and then asks this
 * adapter's own CouponHelper to load CouponHelper.imageHost() followed by the item's logoPath.
 */
package app.payment.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.payment.model.BankLogoItem;
import app.payment.ui2.CouponHelper;

public final class BankLogoAdapter extends ArrayAdapter {
    /**
     * Each instance has its own loader, so no activity is kept after its adapter is gone.
     */
    public CouponHelper imageLoader;
    public final Activity activity;
    public final ArrayList logos;

    public BankLogoAdapter(Activity activity, ArrayList logos) {
        // The layout passed to ArrayAdapter is the same one getView inflates.
        super(activity, 2131427500, logos);
        this.activity = activity;
        this.logos = logos;
        new ArrayList<>().addAll(logos);
        imageLoader = new CouponHelper(activity);
    }

    @Override
    public final View getView(int position, View view, ViewGroup group) {
        LayoutInflater layoutInflater = this.activity.getLayoutInflater();
        BankLogoHolder holder;
        if (view == null) {
            view = layoutInflater.inflate(2131427500, null, true);
            holder = new BankLogoHolder();
            holder.logoView = (ImageView) view.findViewById(2131231011);
            holder.nameView = (TextView) view.findViewById(2131231428);
            view.setTag(holder);
        } else {
            holder = (BankLogoHolder) view.getTag();
        }
        TextView nameView = holder.nameView;
        ArrayList logoItems = logos;
        nameView.setText(((BankLogoItem) logoItems.get(position)).name);
        ImageView logoView = holder.logoView;
        // Setting the placeholder before the load means a recycled row does not keep showing the
        // previous bank's logo.
        logoView.setImageResource(2131165493);
        // Any exception while building the URL or starting the load is ignored, so the row keeps
        // the placeholder.
        try {
            String url = CouponHelper.imageHost() + ((BankLogoItem) logoItems.get(position)).logoPath;
            imageLoader.loadImage(url, logoView, 2131165493);
        } catch (Exception e) {}
        return view;
    }
}
