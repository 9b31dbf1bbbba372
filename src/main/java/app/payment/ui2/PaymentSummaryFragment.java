/*
 * Fills a payment summary screen from the host activity's paymentDetails. After inflating the
 * layout it binds the logo, name, card number and amount views, and it returns the layout unfilled
 * when no details exist.
 */
package app.payment.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.easebuzz.payment.kit.PWECouponsActivity;

import app.payment.model.PaymentDetails;

public class PaymentSummaryFragment extends Fragment {
    public PaymentDetails details;
    public TextView amountView;
    public TextView nameView;
    public TextView statusView;
    public TextView cardView;
    public ImageView logoView;
    public View rootView;
    public CouponHelper utils;
    public PWECouponsActivity activity;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(2131427400, container, false);
        FragmentActivity host = getActivity();
        if (host instanceof PWECouponsActivity)
            activity = (PWECouponsActivity) host;
        utils = new CouponHelper(getActivity());
        // The host must be a PWECouponsActivity, because activity is read here without a null
        // check.
        PaymentDetails paymentDetails = activity.paymentDetails;
        if (paymentDetails != null) {
            details = paymentDetails;
            TextView textView = (TextView) rootView.findViewById(2131231216);
            logoView = (ImageView) rootView.findViewById(2131231010);
            cardView = (TextView) rootView.findViewById(2131231412);
            statusView = (TextView) rootView.findViewById(2131231411);
            amountView = (TextView) rootView.findViewById(2131231415);
            nameView = (TextView) rootView.findViewById(2131231413);
            // The default image is set before the try block, so the logo view already shows it if
            // reading the details or loading logoUrl throws.
            utils.loadImage("", logoView, 2131165468);
            try {
                String logoUrl = details.logoUrl;
                utils.loadImage(logoUrl, logoView, 2131165468);
                nameView.setText(details.name);
                // The status view is cleared rather than filled from the details.
                statusView.setText(null);
                cardView.setText(details.cardNumber);
                // The amount is shown through String.valueOf, with no currency or decimal
                // formatting.
                amountView.setText(String.valueOf(details.amount));
            } catch (Exception e) {
            }
        }
        return rootView;
    }
}
