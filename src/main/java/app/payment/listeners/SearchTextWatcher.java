package app.payment.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.ArrayList;
import java.util.Locale;

import app.payment.model.BankItem2;
import app.payment.ui.BankListAdapter2;
import app.payment.ui2.CouponDialogHelper;
import app.payment.ui2.DebitCardFragment;

/**
 * Kind 1: the debit-card bank search; the shown rows (adapter.banks) are rebuilt from the full copy
 * (adapter.list) with the banks whose name contains the typed text, all of them when it is empty.
 * Kind 2: the coupon code field; the apply button is enabled only while a code is typed.
 */
public final class SearchTextWatcher implements TextWatcher {
    public final Object owner;
    public final int kind;

    public SearchTextWatcher(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String text = s.toString().trim();
        if (kind == 1) {
            BankListAdapter2 adapter = ((DebitCardFragment) owner).adapter;
            // Locale.ROOT on both sides makes matching independent of the device locale.
            String query = text.toLowerCase(Locale.ROOT);
            ArrayList matches = new ArrayList();
            // Filters the full list rather than banks, so deleting characters widens the result
            // again. An empty query matches every bank.
            for (Object item : adapter.list) {
                if (((BankItem2) item).name.toLowerCase(Locale.ROOT).contains(query)) {
                    matches.add(item);
                }
            }
            // banks is the adapter's own row list, so it is changed in place.
            adapter.banks.clear();
            adapter.banks.addAll(matches);
            adapter.notifyDataSetChanged();
        } else {
            CouponDialogHelper helper = (CouponDialogHelper) owner;
            // Any edit clears the previous apply result.
            helper.messageView.setVisibility(View.GONE);
            helper.checkIcon.setVisibility(View.GONE);
            helper.crossIcon.setVisibility(View.GONE);
            if (text.isEmpty()) {
                helper.disableApplyButton();
            } else {
                helper.applyButton.setEnabled(true);
                // Copies the field's text color so the button looks enabled.
                helper.applyButton.setTextColor(helper.couponEditText.getCurrentTextColor());
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
