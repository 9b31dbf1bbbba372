package app.payment.ui;

import android.view.View;

import payment2.ActionCallback;
import checkout.CouponListHandler;
import app.payment.model.PaymentDetails;

/**
 * Click handler for one coupon row; the action depends on kind.
 */
public final class CouponClickListener implements View.OnClickListener {
    // 0 selects the coupon in normal mode, otherwise opens its details view.
    public final int kind;
    public final CashbackCouponAdapter owner;
    public final int position;

    public CouponClickListener(CashbackCouponAdapter couponListAdapter, int i, int i2) {
        this.kind = i2;
        this.owner = couponListAdapter;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                CashbackCouponAdapter adapter = this.owner;
                // Outside NORMAL mode a row tap does nothing.
                if (adapter.paymentConfig.getDeviceType().equals("NORMAL")) {
                    adapter.selectItem(this.position);
                    return;
                }
                return;
            default:
                ActionCallback actionCallback = owner.callback;
                PaymentDetails paymentDetails = (PaymentDetails) owner.items.get(this.position);
                CouponListHandler handler = (CouponListHandler) actionCallback.target;
                // The screen is navigated before paymentDetails is assigned, so anything reading
                // it during navigation still sees the previous value.
                handler.screen.openScreen("coupondetailsview");
                handler.screen.paymentDetails = paymentDetails;
                return;
        }
    }
}
