/*
 * One selection listener serves several spinners, picked by type code: 0 to 2 write normalized
 * values into a PaymentFragment, and any other type handles the other-banks spinner of a
 * NetBankingFragment. The target is cast by type, so a wrong pairing throws ClassCastException on
 * the first selection.
 */
package app.payment.ui2;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import app.payment.model.BankItem;
import app.payment.model.BankOption;
import app.payment.ui.IssuerAdapter;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    public final int type;
    public final Fragment target;

    public SpinnerSelectionListener(Fragment target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (type) {
            case 0: {
                // "Paper Base" becomes "Physical"; any other label is trimmed and loses every
                // space, so "Net Banking" becomes "NetBanking".
                String selected = parent.getItemAtPosition(position).toString();
                PaymentFragment fragment = (PaymentFragment) target;
                fragment.authMode = selected;
                if (fragment.authMode.equals("Paper Base")) {
                    fragment.authMode = "Physical";
                }
                fragment.authMode = fragment.authMode.trim();
                fragment.authMode = fragment.authMode.replace(" ", "");
                break;
            }
            case 1: {
                String selected = parent.getItemAtPosition(position).toString();
                PaymentFragment fragment = (PaymentFragment) target;
                fragment.accountType = selected;
                // Upper-cased then trimmed, so " savings " becomes "SAVINGS".
                fragment.accountType = fragment.accountType.toUpperCase().trim();
                break;
            }
            case 2: {
                // The spinner's items must be BankOption objects for this cast to succeed.
                BankOption option = (BankOption) parent.getItemAtPosition(position);
                String code = option.code;
                PaymentFragment fragment = (PaymentFragment) target;
                fragment.bankCode = code;
                fragment.bankName = option.name;
                break;
            }
            default: {
                NetBankingFragment bankFragment = (NetBankingFragment) target;
                bankFragment.uiHelper.hideKeyboard(bankFragment.getContext(), view);
                // Position 0 clears the bank; other positions index otherBanks directly, so that
                // list must line up with the spinner's items.
                if (position != 0) {
                    IssuerAdapter topBankAdapter = bankFragment.topBankAdapter;
                    // Picking another bank clears any top-bank highlight and marks the source as
                    // otherbank.
                    topBankAdapter.selectedPosition = -1;
                    topBankAdapter.notifyDataSetChanged();
                    bankFragment.topBankPosition = -1;
                    bankFragment.bankSource = "otherbank";
                    bankFragment.bankCode = ((BankItem) bankFragment.otherBanks.get(position)).code;
                    bankFragment.topBankCode = "";
                    bankFragment.bankName = ((BankItem) bankFragment.otherBanks.get(position)).name;
                    // With topBankPosition just set to -1 and position non-zero, only autoProceed
                    // and a change from lastPosition matter: picking position 3 twice in a row
                    // calls onBankChanged once.
                    if (bankFragment.deviceConfig.autoProceed() && bankFragment.topBankPosition == -1 && position != 0 && bankFragment.lastPosition != position) {
                        bankFragment.selectionListener.onBankChanged();
                    }
                    bankFragment.lastPosition = position;
                } else {
                    bankFragment.bankCode = "";
                    bankFragment.bankName = "";
                    bankFragment.lastPosition = position;
                    // topBankPosition is not reset here, so this auto-proceed fires only if no top
                    // bank was already chosen.
                    if (bankFragment.deviceConfig.autoProceed() && bankFragment.topBankPosition == -1 && position == 0) {
                        bankFragment.selectionListener.onBankChanged();
                    }
                }
                break;
            }
        }
    }

    /**
     * Losing the selection leaves every fragment field unchanged.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }

    private void onBankSelected(AdapterView parent) {
    }

    private void onPlanSelected(AdapterView parent) {
    }

    private void onTypeSelected(AdapterView parent) {
    }

    private void onPaperSelected(AdapterView parent) {
    }
}
