package ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easebuzz.payment.kit.PWECouponsActivity;
import com.easebuzz.payment.kit.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.payment.config.DeviceConfig;
import app.payment.model.PaymentConfig;
import app.payment.model.PaymentDetails;
import app.payment.ui.CashbackCouponAdapter;
import app.payment.ui.CouponHolder;
import app.payment.ui2.CouponHelper;
import checkout.CouponListHandler;
import payment2.ActionCallback;

/**
 * The checkout's cashback coupons (pwe_cashback_coupon_list): the user checks the coupons to use
 * and the header shows how many are checked and their total; a coupon's logo opens its details.
 */
public class ItemSelectionFragment extends CouponListHandler {
    /**
     * The same list object goes to each new adapter, both through the constructor and through
     * adapter.items.
     */
    public ArrayList items = new ArrayList();
    public double totalAmount;
    public CouponHolder header;
    public CashbackCouponAdapter adapter;

    public ItemSelectionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.c_item_selection, container, false);
        if (getActivity() instanceof PWECouponsActivity) {
            // Set only when hosted by PWECouponsActivity; under any other activity screen is left
            // as it was.
            screen = (PWECouponsActivity) getActivity();
        }
        DeviceConfig deviceConfig = new DeviceConfig(getActivity(), 19);
        CouponHelper helper = new CouponHelper(getActivity());
        // The rows are built afresh with each view (Back from a coupon's details makes a new one).
        items.clear();
        try {
            // A missing key parses as an empty list.
            JSONArray list = new JSONArray(((SharedPreferences) deviceConfig.store).getString("pwe_cashback_coupon_list", "[]"));
            for (int i = 0; i < list.length(); i++) {
                JSONObject json = list.getJSONObject(i);
                PaymentDetails item = new PaymentDetails();
                // name and amount are required: a missing or non-numeric one stops the loop, keeps
                // the coupons already read, and shows the error.
                item.name = json.getString("name");
                // Logo and card number are optional and default to empty strings.
                item.logoUrl = json.optString("logo_url", "");
                item.cardNumber = json.optString("card_number", "");
                item.amount = json.getDouble("amount");
                items.add(item);
            }
        } catch (Exception e) {
            helper.showMessage("Unable to load cashback coupons");
        }
        // Nothing is checked when the list opens.
        totalAmount = 0;
        // selectedCount is static and shared, so it is reset together with totalAmount and the
        // header starts at "0 selected, total 0.00".
        PaymentConfig.selectedCount = 0;
        header = new CouponHolder();
        header.icon = (ImageView) rootView.findViewById(R.id.item_selection_icon);
        header.title = (TextView) rootView.findViewById(R.id.item_selection_total);
        adapter = new CashbackCouponAdapter(getActivity(), R.layout.c_cashback_item, items);
        adapter.activity = getActivity();
        adapter.items = items;
        adapter.paymentConfig = deviceConfig;
        adapter.imageLoader = helper;
        adapter.callback = new ActionCallback(this, 22);
        ((ListView) rootView.findViewById(R.id.item_selection_list)).setAdapter(adapter);
        refreshTotal();
        return rootView;
    }

    /** Shows the number of checked coupons and their total; the icon only while one is checked. */
    public void refreshTotal() {
        // Locale.US keeps a dot as the decimal mark, so 1250.5 shows as "1250.50".
        header.title.setText(PaymentConfig.selectedCount + " selected, total " + String.format(Locale.US, "%.2f", totalAmount));
        // INVISIBLE, not GONE, keeps the icon's space, so the title does not shift when the icon
        // appears.
        header.icon.setVisibility(PaymentConfig.selectedCount > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
