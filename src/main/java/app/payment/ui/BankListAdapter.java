/*
 * Renders banks as rows with a name and a remotely loaded logo, and highlights the row whose
 * position equals selectedPosition. Rows are recycled through an ItemHolder kept in each view's
 * tag. The count comes from the same list given to the ArrayAdapter superclass.
 */
package app.payment.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import app.payment.ui2.CouponHelper;
import app.payment.model.BankItem;

public final class BankListAdapter extends ArrayAdapter {
    public final FragmentActivity activity;
    public final CouponHelper imageLoader;
    public final ArrayList<BankItem> items;
    /**
     * -1 matches no position, so no row is highlighted until a caller sets a real index.
     */
    public int selectedPosition = -1;

    public BankListAdapter(FragmentActivity fragmentActivity, ArrayList<BankItem> arrayList) {
        super(fragmentActivity, 2131427502, arrayList);
        this.activity = fragmentActivity;
        this.items = arrayList;
        this.imageLoader = new CouponHelper(fragmentActivity);
    }

    @Override // android.widget.Adapter, android.widget.SpinnerAdapter
    public final int getCount() {
        return this.items.size();
    }

    @Override // android.widget.ArrayAdapter, android.widget.BaseAdapter, android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ArrayList<BankItem> arrayList = this.items;
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        if (view == null) {
            // With a null parent the attach flag has no effect and the layout root is returned.
            // The holder lookups run only for new rows.
            view = layoutInflater.inflate(2131427502, (ViewGroup) null, true);
            ItemHolder itemHolder = new ItemHolder();
            itemHolder.checkIcon = (ImageView) view.findViewById(2131231034);
            itemHolder.title = (TextView) view.findViewById(2131231457);
            itemHolder.logo = (ImageView) view.findViewById(2131231032);
            itemHolder.container = (LinearLayout) view.findViewById(2131231103);
            view.setTag(itemHolder);
        }
        ItemHolder holder = (ItemHolder) view.getTag();
        holder.title.setText(arrayList.get(i).name);
        ImageView imageView = holder.logo;
        // The placeholder is set first, so a recycled row shows it instead of an old logo whenever
        // the load below throws.
        imageView.setImageResource(2131165367);
        try {
            // Any exception while building the URL or starting the load is swallowed.
            String str = CouponHelper.imageHost() + arrayList.get(i).logoPath;
            this.imageLoader.loadImage(str, imageView, 2131165367);
        } catch (Exception unused) {
        }
        holder.checkIcon.setTag(Integer.valueOf(i));
        holder.checkIcon.setVisibility(View.VISIBLE);
        // Both branches set a background because a recycled row may still carry another position's
        // highlight.
        if (i == this.selectedPosition) {
            holder.container.setBackground(activity.getResources().getDrawable(2131165520));
        } else {
            holder.container.setBackground(activity.getResources().getDrawable(2131165482));
        }
        return view;
    }
}
