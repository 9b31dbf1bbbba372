/*
 * Shows a list of banks, and one row at a time is drawn as selected. getView fills each row's name
 * and attaches a kind 0 PositionClickListener. It then paints the row as selected or unselected,
 * depending on whether the bank code equals selectedCode. selectBank records the chosen code and
 * position on the DebitCardFragment reached through controller.target, un-highlights the row kept
 * in selectedView, highlights the new row and remembers it. The constructor only passes its
 * arguments to ArrayAdapter, so activity, banks, controller, imageLoader and prefs must be set
 * before the first getView.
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

import java.util.ArrayList;
import java.util.List;

import payment2.ActionCallback;
import app.payment.config.DeviceConfig;
import app.payment.model.BankItem2;
import app.payment.ui2.CouponHelper;
import app.payment.ui2.DebitCardFragment;

public final class BankListAdapter2 extends ArrayAdapter {
    public ActionCallback controller;
    public CouponHelper imageLoader;
    public FragmentActivity activity;
    public ArrayList banks;
    public ArrayList list;
    public View selectedView;
    public String selectedCode;
    public DeviceConfig prefs;

    /**
     * Gives a row its unselected look: imageLoader gets the unselected icon drawable as its
     * fallback, and the container gets the plain background.
     */
    public final void resetSelection(View view) {
        ImageView icon = (ImageView) view.findViewById(2131231029);
        imageLoader.loadImage("", icon, 2131165508);
        ((LinearLayout) view.findViewById(2131231076)).setBackground(activity.getResources().getDrawable(2131165482));
    }

    /**
     * Requires controller.target to be a DebitCardFragment, or the cast fails. The fragment is
     * told the new choice before any row is repainted.
     */
    public final void selectBank(int position, View itemView) {
        ActionCallback callback = controller;
        BankItem2 item = (BankItem2) banks.get(position);
        callback.getClass();
        String code = item.code;
        DebitCardFragment fragment = (DebitCardFragment) callback.target;
        fragment.pendingSelection = code;
        fragment.selectedIndex = position;
        View previous = this.selectedView;
        // The previous row is reset first, so only one row that this adapter selected stays
        // highlighted; on the first selection there is nothing to reset.
        if (previous != null) {
            resetSelection(previous);
        }
        ImageView icon = (ImageView) itemView.findViewById(2131231029);
        imageLoader.loadImage("", icon, 2131165518);
        ((LinearLayout) itemView.findViewById(2131231076)).setBackground(this.activity.getResources().getDrawable(2131165520));
        // Remembering the view lets the next selection find and reset this row.
        this.selectedView = itemView;
    }

    @Override
    public final View getView(int position, View view, ViewGroup group) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // A row is inflated only when there is no recycled view, and its holder is stored as the
        // tag so later binds skip the lookups.
        if (view == null) {
            view = layoutInflater.inflate(2131427498, null, true);
            BankHolder holder = new BankHolder();
            ImageView icon = (ImageView) view.findViewById(2131231029);
            holder.title = (TextView) view.findViewById(2131231420);
            holder.container = (LinearLayout) view.findViewById(2131231076);
            view.setTag(holder);
        }
        BankHolder holder = (BankHolder) view.getTag();
        TextView titleView = holder.title;
        ArrayList items = this.banks;
        titleView.setText(((BankItem2) items.get(position)).name);
        // A new listener is made on each bind, so a recycled row reports its current position
        // rather than the one it had before.
        PositionClickListener listener = new PositionClickListener(this, position, 0);
        View container = holder.container;
        container.setOnClickListener(listener);
        // Codes are compared by their text, so a copy restored from elsewhere matches too.
        if (((BankItem2) items.get(position)).code.equals(selectedCode)) {
            // Runs on every bind of the matching row, so the fragment's pendingSelection and
            // selectedIndex are written again each time that row is redrawn. For example, with
            // selectedCode equal to row 3's code, binding row 3 sets selectedIndex to 3.
            selectBank(position, container);
        } else {
            // Every non-matching row is reset, which clears any highlight left on a recycled view.
            resetSelection(container);
        }
        return view;
    }

    public BankListAdapter2(Context context, int position, List list) {
        super(context, position, list);
    }
}
