/*
 * Shows issuer rows with a name, a remotely loaded image and a highlight on the row at
 * selectedPosition. getView reuses an IssuerHolder cached in the tag and sets the name. It puts a
 * placeholder in arrowView and then asks this adapter's CouponHelper to load imageHost() followed
 * by logoPath into that same view. It tags logoView with the row position and paints the container
 * as selected or plain.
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

import app.payment.model.BankItem;
import app.payment.ui2.CouponHelper;

public final class IssuerAdapter extends ArrayAdapter {
    public final FragmentActivity activity;
    /**
     * Each instance has its own loader, so no activity is kept after its adapter is gone.
     */
    public CouponHelper imageLoader;
    /**
     * -1 matches no position, so no row starts highlighted. The background is only chosen in
     * getView, so changing this needs a redraw to show.
     */
    public int selectedPosition = -1;
    public final ArrayList issuers;

    public IssuerAdapter(FragmentActivity activity, ArrayList issuers) {
        // The layout passed to ArrayAdapter is the same one getView inflates.
        super(activity, 2131427502, issuers);
        this.activity = activity;
        this.issuers = issuers;
        imageLoader = new CouponHelper(activity);
    }

    @Override
    public final View getView(int position, View view, ViewGroup group) {
        FragmentActivity activity = this.activity;
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        IssuerHolder holder;
        if (view == null) {
            view = layoutInflater.inflate(2131427502, null, true);
            holder = new IssuerHolder();
            holder.logoView = (ImageView) view.findViewById(2131231034);
            holder.nameView = (TextView) view.findViewById(2131231457);
            holder.arrowView = (ImageView) view.findViewById(2131231032);
            holder.container = (LinearLayout) view.findViewById(2131231103);
            view.setTag(holder);
        } else {
            holder = (IssuerHolder) view.getTag();
        }
        TextView nameView = holder.nameView;
        ArrayList issuerList = issuers;
        nameView.setText(((BankItem) issuerList.get(position)).name);
        ImageView arrowView = holder.arrowView;
        // The placeholder is set before the load, so a recycled row does not keep the previous
        // issuer's image.
        arrowView.setImageResource(2131165367);
        try {
            String url = CouponHelper.imageHost() + ((BankItem) issuerList.get(position)).logoPath;
            // The remote image goes into arrowView with the same drawable as fallback; any
            // exception here is ignored and the placeholder stays.
            imageLoader.loadImage(url, arrowView, 2131165367);
        } catch (Exception e) {}
        Integer integer = position;
        ImageView logoView = holder.logoView;
        // The row position is stored on logoView as a boxed Integer, so code holding only that
        // view can get its row back.
        logoView.setTag(integer);
        logoView.setVisibility(View.VISIBLE);
        int selected = this.selectedPosition;
        View container = holder.container;
        // Every row is repainted on bind, which clears a highlight left on a recycled view.
        if (position == selected) {
            container.setBackground(activity.getResources().getDrawable(2131165520));
        } else {
            container.setBackground(activity.getResources().getDrawable(2131165482));
        }
        return view;
    }
}
