/*
 * Lists UPI apps as rows with an optional name and a remotely loaded logo, and drives the UPI
 * payment fragment when an app is chosen. selectApp writes the choice into the fragment reached
 * through paymentSheet and clears the manual UPI ID entry. It then moves the highlight from the
 * previous row to the new one. getView applies that selection again for the row whose id equals
 * selectedId, and setSelectedId changes that id and redraws the list.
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
import app.payment.ui2.UpiFragment;
import app.payment.ui2.UpiNetworkCallback;
import listeners.SelectionListener;
import app.payment.model.NetBankItem;

public final class UpiAppAdapter extends ArrayAdapter {
    public final FragmentActivity activity;
    public final CouponHelper imageLoader;
    public final ArrayList<NetBankItem> items;
    public final SelectionListener listener;
    /**
     * Must be set before selectApp runs, including the call from getView when a row's id matches
     * selectedId.
     */
    public UpiNetworkCallback paymentSheet;
    public String selectedId;
    /**
     * The row selectApp highlighted last; its background is reset when another row is chosen.
     */
    public View selectedView;

    public UpiAppAdapter(FragmentActivity fragmentActivity, ArrayList<NetBankItem> arrayList, SelectionListener selectionListener) {
        super(fragmentActivity, 2131427503, arrayList);
        this.selectedId = "";
        this.activity = fragmentActivity;
        this.items = arrayList;
        this.imageLoader = new CouponHelper(fragmentActivity);
        this.listener = selectionListener;
    }

    // Marks the app at the position as chosen, resets the UPI ID entry and moves the highlight to the view.
    public final void selectApp(int i, View view) {
        NetBankItem netBankItem = this.items.get(i);
        UpiFragment upiFragment = paymentSheet.fragment;
        upiFragment.appSelected = true;
        // An active session for a different app has its collect request canceled; choosing the
        // same index again keeps it running.
        if (upiFragment.upiSession.isActive() && upiFragment.selectedAppIndex != i) {
            upiFragment.collectRequest.cancel();
        }
        upiFragment.selectedAppIndex = i;
        upiFragment.selectedAppId = netBankItem.id;
        upiFragment.selectedAppPackage = netBankItem.packageName;
        upiFragment.upiStatusText.setText("");
        upiFragment.upiStatusText.setVisibility(View.GONE);
        // Switching to intent mode hides, disables and empties the UPI ID field and clears upiId,
        // so only the app choice remains.
        upiFragment.selectedOption = "UPI_INTENT";
        upiFragment.upiIdInput.setText("");
        upiFragment.upiIdInput.setEnabled(false);
        upiFragment.upiIdInput.setVisibility(View.GONE);
        upiFragment.updateOptionViews(true, false, false, false);
        upiFragment.upiId = "";
        View view2 = this.selectedView;
        if (view2 != null) {
            view2.setBackground(activity.getResources().getDrawable(2131165482));
        }
        view.setBackground(activity.getResources().getDrawable(2131165520));
        this.selectedView = view;
    }

    public final void setSelectedId(String str) {
        this.selectedId = str;
        // The redraw makes getView call selectApp for the row with the new id.
        notifyDataSetChanged();
    }

    @Override // android.widget.ArrayAdapter, android.widget.BaseAdapter, android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ArrayList<NetBankItem> arrayList = this.items;
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        ItemHolder holder;
        if (view == null) {
            view = layoutInflater.inflate(2131427503, (ViewGroup) null, true);
            holder = new ItemHolder();
            holder.container = (LinearLayout) view.findViewById(2131231122);
            holder.checkIcon = (ImageView) view.findViewById(2131231035);
            holder.logo = (ImageView) view.findViewById(2131231036);
            holder.title = (TextView) view.findViewById(2131231469);
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }
        holder.checkIcon.setImageResource(2131165519);
        holder.checkIcon.setVisibility(View.INVISIBLE);
        ImageView imageView = holder.logo;
        imageView.setImageResource(2131165367);
        try {
            String str = CouponHelper.imageHost() + arrayList.get(i).logoPath;
            this.imageLoader.loadImage(str, imageView, 2131165367);
        } catch (Exception unused) {
        }
        // When showName is false the title becomes INVISIBLE, not GONE, so it keeps its space in
        // the layout.
        if (arrayList.get(i).showName) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(arrayList.get(i).name);
        } else {
            holder.title.setVisibility(View.INVISIBLE);
        }
        // Each bind of the matching row calls selectApp again, which resets the fragment's UPI ID
        // fields and status text every time the list redraws.
        if (arrayList.get(i).id.equals(this.selectedId)) {
            selectApp(i, holder.container);
        } else {
            holder.container.setBackground(activity.getResources().getDrawable(2131165482));
        }
        // The listener is created on each bind so it carries this row's current position.
        holder.container.setOnClickListener(new PositionClickListener(this, i, 4));
        return view;
    }
}
