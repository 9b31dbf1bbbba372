/*
 * Handles a row click in one of four lists, using kind to cast owner and reach into that
 * fragment's fields, so owner must be the type its kind names or the cast throws
 * ClassCastException. Kinds 1 to 3 record the chosen bank in shared preferences, in the fragment's
 * fields or in its adapter. Any other kind is treated as a plan pick and hands the row to the plan
 * adapter.
 */
package listeners;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import app.payment.model.BankItem;
import app.payment.model.BankItem2;
import app.payment.model.BankLogoItem;
import app.payment.ui.BankListAdapter2;
import app.payment.ui2.DebitCardFragment;
import app.payment.ui2.EmiFragmentHost;
import app.payment.ui2.EmiOptionsFragment;
import app.payment.ui2.EmiPlanListFragment;
import app.payment.ui2.NetBankingFragment;

/**
 * Row picks of the bank and plan lists; kind fixes the owner: 1 EmiOptionsFragment (EMI bank), 2
 * NetBankingFragment (top bank), 3 DebitCardFragment (debit-card bank), 4 EmiPlanListFragment (plan).
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object owner;

    public ItemClickListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 1: {
                EmiOptionsFragment fragment = (EmiOptionsFragment) owner;
                // position indexes emiPlans directly, so the adapter must show that same list in
                // the same order.
                BankLogoItem bank = (BankLogoItem) fragment.emiPlans.get(position);
                SharedPreferences.Editor editor = (SharedPreferences.Editor) fragment.session.editor;
                editor.putString("pwe_selected_emi_bank", bank.name);
                editor.putString("pwe_selected_emi_bankCode", bank.bankCode);
                // commit writes synchronously before the parent is refreshed; a parent that is not
                // an EmiFragmentHost is not told.
                editor.commit();
                if (fragment.getParentFragment() instanceof EmiFragmentHost) {
                    ((EmiFragmentHost) fragment.getParentFragment()).refresh();
                }
                break;
            }
            case 2: {
                NetBankingFragment fragment = (NetBankingFragment) owner;
                BankItem bank = (BankItem) fragment.topBankAdapter.issuers.get(position);
                // selectedPosition plus notifyDataSetChanged redraws the row highlight; the same
                // position is also kept on the fragment as topBankPosition.
                fragment.topBankAdapter.selectedPosition = position;
                fragment.topBankAdapter.notifyDataSetChanged();
                fragment.topBankPosition = position;
                fragment.bankSource = "topbank";
                fragment.topBankCode = bank.code;
                fragment.bankName = bank.name;
                // Only one source is active: the other-banks spinner goes back to its placeholder.
                fragment.otherBankSpinner.setSelection(0);
                // The change is reported only when autoProceed is true; otherwise the new code and
                // name wait in the fragment's fields.
                if (fragment.deviceConfig.autoProceed()) {
                    fragment.selectionListener.onBankChanged();
                }
                break;
            }
            case 3: {
                DebitCardFragment fragment = (DebitCardFragment) owner;
                BankListAdapter2 adapter = fragment.adapter;
                // The code is set before notifyDataSetChanged so rows redraw against it, then
                // selectBank gets the clicked row's view.
                adapter.selectedCode = ((BankItem2) adapter.banks.get(position)).code;
                adapter.notifyDataSetChanged();
                adapter.selectBank(position, view);
                break;
            }
            default: {
                EmiPlanListFragment fragment = (EmiPlanListFragment) owner;
                fragment.adapter.selectPlan(position, view);
                break;
            }
        }
    }
}
