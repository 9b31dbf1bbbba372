/*
 * Shows a searchable list of debit-card banks and restores the picked row on resume. onCreateView
 * builds the helpers, loads the bank list from CouponHelper.getBankList, and wires the adapter,
 * search field and pay button to listeners that take this fragment. onResume then applies any
 * index waiting in selectedIndex to the adapter's highlighted code.
 */
package app.payment.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.easebuzz.payment.kit.PWECouponsActivity;

import com.google.android.material.datepicker.m_2;

import app.payment.config.DeviceConfig;

import payment2.ActionCallback;

import app.payment.ui.BankListAdapter2;

import app.payment.model.BankItem2;

import listeners.ItemClickListener;
import app.payment.listeners.SearchTextWatcher;

import java.util.ArrayList;

public class DebitCardFragment extends Fragment {
    public CouponHelper utils;
    public DeviceConfig deviceInfo;
    public View rootView;
    public PWECouponsActivity activity;
    public BankListAdapter2 adapter;
    public ListView cardList;
    /**
     * Holds BankItem2 entries, since onResume casts its elements to that type.
     */
    public ArrayList cards;
    public Button payButton;
    public EditText inputField;
    public String pendingSelection = "";
    public boolean resumed = true;
    public ActionCallback actionCallback;
    /**
     * -1 means no row is waiting to be highlighted; onResume uses any other in-range value and
     * then resets it to -1.
     */
    public int selectedIndex = -1;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(2131427386, container, false);
        deviceInfo = new DeviceConfig(getActivity(), 19);
        utils = new CouponHelper(getActivity());
        actionCallback = new ActionCallback(getActivity(), 26);
        FragmentActivity host = getActivity();
        // activity stays null when the host is not a PWECouponsActivity.
        if (host instanceof PWECouponsActivity)
            activity = (PWECouponsActivity) host;
        cards = new ArrayList();
        inputField = (EditText) rootView.findViewById(2131230945);
        utils.configureEditText(inputField);
        inputField.setOnFocusChangeListener(new FocusBackgroundListener2(this, 1));
        cardList = (ListView) rootView.findViewById(2131231127);
        if (deviceInfo.getDeviceType().equals("TV")) cardList.setSelector(getResources().getDrawable(2131165506));
        payButton = (Button) rootView.findViewById(2131230852);
        // Replaces the empty list created above with the debit-card banks.
        cards = utils.getBankList("Debit Card", "NA");
        adapter = new BankListAdapter2(getActivity(), 2131427498, cards);
        // adapter.banks is the same list object as cards, while adapter.list is a separate
        // ArrayList with the same items, so adding or removing in one does not affect the other.
        ArrayList arrayList = cards;
        adapter.selectedCode = "";
        adapter.activity = getActivity();
        adapter.imageLoader = new CouponHelper(getActivity());
        adapter.banks = arrayList;
        adapter.list = new ArrayList();
        adapter.list.addAll(arrayList);
        adapter.prefs = deviceInfo;
        cardList.setAdapter(adapter);
        cardList.setOnItemClickListener(new ItemClickListener(this, 3));
        CouponHelper.configureListView(cardList);
        adapter.controller = new ActionCallback(this, 18);
        // The search field starts unfocusable and without focus, so it does not take focus as the
        // screen opens.
        inputField.setFocusable(false);
        inputField.clearFocus();
        inputField.setOnTouchListener(new ViewTouchListener(this, 2));
        inputField.addTextChangedListener(new SearchTextWatcher(this, 1));
        payButton.setOnClickListener(new m_2(this, 2));
        if (deviceInfo.getDeviceType().equals("TV")) {
            payButton.setBackground(getActivity().getResources().getDrawable(2131165471));
            CouponHelper.configureButton(payButton);
        }
        return rootView;
    }

    @Override
    public final void onResume() {
        resumed = true;
        try {
            // An index is applied only when it points inside the current list; its bank code goes
            // to the adapter and the index is cleared. A value of -1 or one out of range clears
            // both selectedIndex and pendingSelection instead.
            if (adapter != null && cards.size() > 0 && selectedIndex < cards.size() && selectedIndex != -1) {
                BankItem2 model = (BankItem2) cards.get(selectedIndex);
                adapter.selectedCode = model.code;
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                selectedIndex = -1;
            } else {
                selectedIndex = -1;
                pendingSelection = "";
            }
        } catch (Exception e) {
        }
        super.onResume();
    }
}
