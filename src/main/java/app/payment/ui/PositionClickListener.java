/*
 * Each adapter makes a new listener on every bind, with the row's current position and its kind.
 * Kind 0 serves BankListAdapter2, 1 CouponListAdapter, 2 and 3 EmiAdapter, and any other value
 * UpiAppAdapter. adapter is cast by kind, so a kind that does not match its adapter fails on
 * click. Every kind except 1 acts only when the device type is NORMAL.
 */
package app.payment.ui;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import com.easebuzz.payment.kit.PWECouponsActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import payment2.ActionCallback;
import app.payment.model.BankItem2;
import app.payment.model.CouponItem;
import app.payment.model.NetBankItem;
import app.payment.model.OptionItem;
import app.payment.ui2.CouponCallback;
import app.payment.ui2.CouponController;
import app.payment.ui2.CouponDialogHelper;
import app.payment.ui2.CouponHelper;

// Row click handler shared by several adapters; kind selects the owning adapter and action.
public final class PositionClickListener implements View.OnClickListener {
    public final int kind;
    public final ArrayAdapter adapter;
    public final int position;

    public PositionClickListener(ArrayAdapter adapter, int position, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                BankListAdapter2 bankAdapter = (BankListAdapter2) this.adapter;
                if (bankAdapter.prefs.getDeviceType().equals("NORMAL")) {
                    ArrayList banks = bankAdapter.banks;
                    int pos = position;
                    // selectedCode is set before notifyDataSetChanged, so rows rebound afterwards
                    // compare against the new code and reset the others. selectBank then
                    // highlights the clicked view at once.
                    bankAdapter.selectedCode = ((BankItem2) banks.get(pos)).code;
                    bankAdapter.notifyDataSetChanged();
                    bankAdapter.selectBank(pos, view);
                }
                break;
            }
            case 1: {
                CouponListAdapter couponAdapter = (CouponListAdapter) this.adapter;
                CouponHelper imageLoader = couponAdapter.imageLoader;
                Context context = couponAdapter.getContext();
                imageLoader.getClass();
                // The keyboard is hidden before the coupon is checked.
                CouponHelper.hideKeyboard(context, view);
                CouponCallback cardBinController = couponAdapter.cardBinController;
                CouponItem coupon = (CouponItem) couponAdapter.coupons.get(position);
                CouponDialogHelper helper = cardBinController.dialogHelper;
                try {
                    // The code is stored on the helper and checked through responseCallback. If
                    // status is true, the field shows the code, bin_number, bank_wallet_name and
                    // card_id are kept, and applyCoupon runs. Otherwise error_message is shown.
                    String code = helper.couponCode = coupon.code;
                    JSONObject response = helper.responseCallback.validateCoupon(code);
                    // org.json getters throw JSONException when a key is missing. That is caught
                    // below and only printed, so the dialog is left as it was.
                    if (response.getBoolean("status")) {
                        helper.couponEditText.setText(helper.couponCode);
                        helper.binNumber = response.getString("bin_number");
                        helper.bankWalletName = response.getString("bank_wallet_name");
                        helper.cardId = response.getString("card_id");
                        helper.applyCoupon();
                    } else {
                        helper.messageView.setVisibility(View.VISIBLE);
                        helper.messageView.setText(response.getString("error_message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 2: {
                EmiAdapter emiAdapter = (EmiAdapter) this.adapter;
                if (emiAdapter.prefs.getDeviceType().equals("NORMAL")) {
                    emiAdapter.selectPlan(position, view);
                }
                break;
            }
            case 3: {
                EmiAdapter emiAdapter = (EmiAdapter) this.adapter;
                if (emiAdapter.prefs.getDeviceType().equals("NORMAL")) {
                    // In option mode selectedView holds an ActionCallback whose target must be a
                    // CouponController.
                    ActionCallback callback = (ActionCallback) emiAdapter.selectedView;
                    OptionItem option = (OptionItem) ((ArrayList) emiAdapter.controller).get(position);
                    CouponController couponController = (CouponController) callback.target;
                    try {
                        PWECouponsActivity activity = couponController.activity;
                        // The option code is saved as the selected payment option, and the screen
                        // opened is the value read back from deviceConfig.
                        activity.deviceConfig.setSelectedPaymentOption(option.code);
                        activity.openScreen(activity.deviceConfig.getSelectedPaymentOption());
                    } catch (Exception | Error e) {
                        couponController.messageHelper.showMessage("Please initiate new transaction.");
                    }
                }
                break;
            }
            default: {
                UpiAppAdapter upiAdapter = (UpiAppAdapter) this.adapter;
                if (upiAdapter.listener.getDeviceType().equals("NORMAL")) {
                    ArrayList items = upiAdapter.items;
                    int pos = position;
                    // The selected id is set before selectApp repaints the clicked row.
                    upiAdapter.setSelectedId(((NetBankItem) items.get(pos)).id);
                    upiAdapter.selectApp(pos, view);
                }
                break;
            }
        }
    }
}
