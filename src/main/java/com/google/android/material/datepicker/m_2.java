/*
 * Handles the proceed and pay clicks of several payment screens. Each kind casts owner to its
 * fragment and checks that a bank, plan or eligibility was chosen. It then puts the chosen values
 * into a field map and passes them with the mode to PWECouponsActivity.pay, which posts them to
 * the bank page. A missing choice shows a message instead, and the EMI bank list opens its plan
 * list rather than paying.
 */
package com.google.android.material.datepicker;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.payment.model.BankLogoItem;
import app.payment.ui2.DebitCardFragment;
import app.payment.ui2.EmiOptionsFragment;
import app.payment.ui2.EmiPlanListFragment;
import app.payment.ui2.NetBankingFragment;
import app.payment.ui2.SimplEligibilityFragment;

import com.easebuzz.payment.kit.PWECouponsActivity;

import java.util.HashMap;

/**
 * Proceed and pay buttons of the payment screens; kind fixes the owner: 1 EmiOptionsFragment, 2
 * DebitCardFragment, 3 NetBankingFragment, 4 EmiPlanListFragment, 9 SimplEligibilityFragment, 10
 * ui.OlaEligibilityFragment.
 */
public final class m_2 implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public m_2(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Cast once for every kind, so each owner must be a Fragment; details starts empty and
        // stays empty for olamoney.
        Fragment fragment = (Fragment) owner;
        HashMap<String, String> details = new HashMap<>();
        switch (kind) {
            case 1: {
                // Opens the plan list of the bank chosen in the EMI bank list.
                EmiOptionsFragment emiFragment = (EmiOptionsFragment) owner;
                // An empty stored code matches no bank, so the loop falls through to the message.
                String bankCode = ((SharedPreferences) emiFragment.session.store).getString("pwe_selected_emi_bankCode", "");
                for (Object item : emiFragment.emiPlans) {
                    BankLogoItem bank = (BankLogoItem) item;
                    if (!bankCode.isEmpty() && bankCode.equals(bank.bankCode)) {
                        Bundle args = new Bundle();
                        args.putSerializable("emi_plan_list", bank.emiPlans);
                        EmiPlanListFragment planFragment = new EmiPlanListFragment();
                        planFragment.setArguments(args);
                        // Replaces the bank list in its own container and adds the step to the
                        // back stack, so back returns to the bank list; the plans travel as
                        // emi_plan_list.
                        emiFragment.getParentFragmentManager().beginTransaction()
                                .replace(emiFragment.getId(), planFragment).addToBackStack(null).commit();
                        return;
                    }
                }
                emiFragment.emiHelper.showMessage("Please select a bank");
                return;
            }
            case 2: {
                DebitCardFragment debitFragment = (DebitCardFragment) owner;
                if (debitFragment.pendingSelection.isEmpty()) {
                    debitFragment.utils.showMessage("Please select a bank");
                    return;
                }
                details.put("bank_code", debitFragment.pendingSelection);
                pay(fragment, "debitcard", details);
                return;
            }
            case 3: {
                NetBankingFragment bankFragment = (NetBankingFragment) owner;
                // A top-bank pick and an other-bank pick are kept apart; only one is active.
                String bankCode = bankFragment.topBankPosition != -1 ? bankFragment.topBankCode : bankFragment.bankCode;
                if (bankCode.isEmpty()) {
                    bankFragment.uiHelper.showMessage("Please select a bank");
                    return;
                }
                details.put("bank_code", bankCode);
                pay(fragment, "netbanking", details);
                return;
            }
            case 4: {
                EmiPlanListFragment planFragment = (EmiPlanListFragment) owner;
                if (planFragment.selectedPlan == null) {
                    planFragment.uiHelper.showMessage("Please select an EMI plan");
                    return;
                }
                SharedPreferences prefs = (SharedPreferences) planFragment.deviceConfig.store;
                // The bank comes from the preference set on the bank list, since the plan list's
                // arguments carry only the plans.
                details.put("bank_code", prefs.getString("pwe_selected_emi_bankCode", ""));
                details.put("emi_id", planFragment.selectedPlan.emiId);
                pay(fragment, "emi", details);
                return;
            }
            case 9: {
                SimplEligibilityFragment simplFragment = (SimplEligibilityFragment) owner;
                if (simplFragment.eligibilityData.isEmpty()) {
                    simplFragment.emiHelper.showMessage("You can not pay using Simpl.");
                    return;
                }
                details.put("eligibility_data", simplFragment.eligibilityData);
                pay(fragment, "simpl", details);
                return;
            }
            // Any kind not listed above, kind 10 included, pays with olamoney and no fields.
            default:
                pay(fragment, "olamoney", details);
        }
    }

    /**
     * Assumes the fragment is attached to a PWECouponsActivity: getActivity returns null when the
     * fragment is detached, and any other host fails the cast.
     */
    private static void pay(Fragment fragment, String mode, HashMap<String, String> details) {
        ((PWECouponsActivity) fragment.getActivity()).pay(mode, details);
    }
}
