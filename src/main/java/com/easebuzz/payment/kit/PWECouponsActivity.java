/*
 * Runs the checkout in stages. onCreate checks the access key and requests the payment details.
 * showPaymentDetails stores them in preferences and fills the option list. openScreen swaps the
 * chosen option's fragment into the container and records its mode and screen code, and pay
 * launches the bank page with a form body. The static flowState is shared with
 * PWEBankPageActivity, which sets it to 4 on back, while mode drives showAmount and the pay
 * buttons. The checkout ends through finishWithResult, which sendFailure wraps for errors.
 */
package com.easebuzz.payment.kit;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.payment.config.DeviceConfig;
import app.payment.model.OptionItem;
import app.payment.model.PaymentConfig;
import app.payment.model.PaymentDetails;
import app.payment.ui.EmiAdapter;
import app.payment.ui.SavedCardAdapter;
import app.payment.ui2.BaseFragment;
import app.payment.ui2.CancelClickListener;
import app.payment.ui2.CancelReasonFragment;
import app.payment.ui2.CardFormFragment;
import app.payment.ui2.ConfirmClickListener;
import app.payment.ui2.CouponController;
import app.payment.ui2.CouponDialogHelper;
import app.payment.ui2.CouponHelper;
import app.payment.ui2.CouponsClickListener;
import app.payment.ui2.DebitCardFragment;
import app.payment.ui2.EmiFragmentHost;
import app.payment.ui2.NetBankingFragment;
import app.payment.ui2.PaymentFragment;
import app.payment.ui2.PaymentStatusTask;
import app.payment.ui2.PaymentSummaryFragment;
import app.payment.ui2.SavedCardFragment;
import app.payment.ui2.SimplEligibilityFragment;
import app.payment.ui2.UiHelper;
import app.payment.ui2.UpiFragment;
import app.payment.ui2.ViewTouchListener;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import payment.CouponCallback;
import payment2.ActionCallback;


import ui.ItemSelectionFragment;
import ui.OlaEligibilityFragment;

/**
 * The checkout, opened for result with the extra "access_key": loads the transaction's payment
 * details into the pwe_* preferences, lists the payment options, opens the chosen option's screen
 * in the container payment_fragment_container, sends payments to the bank page and ends with extras "result" and
 * "payment_response".
 */
public class PWECouponsActivity extends FragmentActivity {
    /** Flow state: 0 started, 1 details loaded, 2 payment sent, 4 back pressed on the bank page. */
    public static int flowState;

    /**
     * This class always reads its store as SharedPreferences and always writes its payload as
     * SharedPreferences.Editor.
     */
    public DeviceConfig deviceConfig;
    public FragmentManager fragmentManager;
    /**
     * Server root taken from CouponHelper in onCreate; payment/initiate and the coupon dialog are
     * built on it.
     */
    public String baseUrl;
    /**
     * A null or empty key stops onCreate at the invalid-key dialog. Otherwise the key goes into
     * every payment form and the coupon dialog.
     */
    public String accessKey;
    public String couponError = "";
    /**
     * Card and bank context for the coupon dialog; this class never sets these three, so
     * showCoupons passes "" unless they are set from outside.
     */
    public String binNumber = "";
    public String bankWalletName = "";
    public String cardId = "";
    public PaymentDetails paymentDetails;
    public View loader;
    public TextView cardMessage;
    public TextView amountText;
    public Dialog statusDialog;
    public Dialog confirmDialog;
    /** Amount rules (surcharge, discount, final amount) and the coupon state: ActionCallback kind 24. */
    public ActionCallback amounts;
    public CouponHelper helper;
    public ListView optionList;
    public View container;
    public Button payButton;
    /** The open payment option: its mode (amount rules) and its screen code (coupon list). */
    public String mode = "";
    public String screen = "";
    /**
     * Registered in onCreate because result launchers must be registered before the activity
     * starts; the result goes to CouponCallback kind 0.
     */
    public ActivityResultLauncher<Intent> bankPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pwe_activity_checkout);
        // flowState is static and outlives earlier checkouts, so each new checkout resets it to 0.
        flowState = 0;
        deviceConfig = new DeviceConfig(this, 19);
        fragmentManager = getSupportFragmentManager();
        helper = new CouponHelper(this);
        amounts = new ActionCallback(this);
        baseUrl = helper.getBaseUrl();
        loader = findViewById(R.id.pwe_loader);
        cardMessage = findViewById(R.id.pwe_card_message);
        amountText = findViewById(R.id.pwe_amount_text);
        optionList = findViewById(R.id.pwe_option_list);
        container = findViewById(R.id.payment_fragment_container);
        payButton = findViewById(R.id.pwe_pay_button);
        findViewById(R.id.pwe_back_button).setOnClickListener(new CouponsClickListener(this, 8));
        findViewById(R.id.pwe_fail_button).setOnClickListener(new CouponsClickListener(this, 0));
        findViewById(R.id.pwe_coupon_button).setOnClickListener(new CouponsClickListener(this, 4));
        findViewById(R.id.pwe_cashback_button).setOnClickListener(new CouponsClickListener(this, 9));
        payButton.setOnClickListener(new CouponsClickListener(this, 11));
        container.setOnTouchListener(new ViewTouchListener(this, 1));
        bankPage = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CouponCallback(this, 0));

        accessKey = getIntent().getStringExtra("access_key");
        SharedPreferences.Editor editor = (SharedPreferences.Editor) deviceConfig.payload;
        // Stores the key, or "" when it is missing, and clears the previous selected option and
        // EMI bank data; commit writes synchronously before the details request.
        editor.putString("pwe_access_key", accessKey == null ? "" : accessKey).putString("pwe_selected_payment_option", "")
                .putString("pwe_emi_plans_banks_data", "").commit();
        // Starts with no coupon, the same reset onBackPressed does when leaving a mode.
        amounts.saveCouponState("", "", "", false);
        // A missing key shows a dialog whose OK ends the checkout through sendFailure with code
        // trxn_not_allowed; the return skips the loader and the request.
        if (accessKey == null || accessKey.isEmpty()) {
            showStatusDialog("Invalid access key", "Please initiate new transaction.", "trxn_not_allowed");
            return;
        }
        showLoader();
        // Asynchronous: the reply is handed to CouponCallback kind 1, so the option list stays
        // empty until showPaymentDetails runs.
        CouponHelper.api(baseUrl).getPaymentDetails(accessKey).enqueue(new CouponCallback(this, 1));
    }

    /** The payment details reply (payment.CouponCallback): stored in the pwe_* preferences, options listed. */
    public void showPaymentDetails(String body) throws JSONException {
        JSONObject reply = new JSONObject(body);
        // A missing status counts as false, so such replies end at the not-allowed dialog;
        // msg_desc falls back to the generic text.
        if (!reply.optBoolean("status")) {
            showStatusDialog("Transaction not allowed", reply.optString("msg_desc", "Please initiate new transaction."), "trxn_not_allowed");
            return;
        }
        // getJSONObject throws JSONException when data is missing, and this method passes it to
        // its caller instead of showing a dialog. Every value stored below has a default. amount
        // falls back to "0.0", the same default showAmount reads, and auto_otp_pkg_name falls back
        // to "NA", which the bank page reads as auto-OTP off.
        JSONObject data = reply.getJSONObject("data");
        ((SharedPreferences.Editor) deviceConfig.payload)
                .putString("pwe_merchant_txn_id", data.optString("txnid"))
                .putString("pwe_merchant_key", data.optString("key"))
                .putString("pwe_txn_hash", data.optString("hash"))
                .putString("pwe_payment_amount_str", data.optString("amount", "0.0"))
                .putString("pwe_customer_name", data.optString("firstname"))
                .putString("pwe_customer_email", data.optString("email"))
                .putString("pwe_customer_phone", data.optString("phone"))
                .putString("pwe_customer_id", data.optString("customer_id"))
                .putString("pwe_merchant_name", data.optString("merchant_name"))
                .putString("pwe_device_type", data.optString("device_type", "NORMAL"))
                .putInt("pwe_is_customer_surcharge", data.optInt("is_customer_surcharge"))
                .putString("pwe_customer_surcharge", data.optString("customer_surcharge", ""))
                .putString("pwe_discount_code_list_details", data.optString("discount_codes", "[]"))
                .putString("pwe_cancel_reasons", data.optString("cancel_reasons", "[]"))
                .putString("pwe_saved_cards", data.optString("saved_cards", "[]"))
                .putString("pwe_cashback_coupon_list", data.optString("cashback_coupons", "[]"))
                .putString("pwe_netbanking_banks", data.optString("netbanking_banks", "[]"))
                .putString("pwe_bank_list", data.optString("bank_list", "[]"))
                .putBoolean("pwe_is_saved_card_enabled", data.optBoolean("is_saved_card_enabled"))
                .putBoolean("pwe_is_card_validation_enabled", data.optBoolean("is_card_validation_enabled"))
                .putBoolean("pwe_auto_proceed_net_banking", data.optBoolean("auto_proceed_net_banking"))
                .putBoolean("pwe_show_message_on_card_page_flag", data.optBoolean("show_message_on_card_page"))
                .putString("pwe_insta_account_number", data.optString("insta_account_number"))
                .putString("pwe_insta_ifsc", data.optString("insta_ifsc"))
                .putString("pwe_merchant_pkg_name", getPackageName())
                .putString("pwe_auto_otp_pkg_name", data.optString("auto_otp_pkg_name", "NA"))
                .putString("pwe_auto_otp_class_name", data.optString("auto_otp_class_name", "NA"))
                .commit();
        // Copied into the static PaymentConfig.deviceType with the same "NORMAL" default as the
        // stored pwe_device_type.
        PaymentConfig.deviceType = data.optString("device_type", "NORMAL");
        cardMessage.setText(data.optString("card_page_message"));
        // Set only after commit, so state 1 means the pwe_* values are already stored.
        flowState = 1;

        ArrayList<OptionItem> options = new ArrayList<>();
        // getJSONArray and getString make payment_options and each row's code mandatory: a missing
        // one throws before the list is shown. title and subtitle become "" when absent.
        JSONArray list = data.getJSONArray("payment_options");
        for (int i = 0; i < list.length(); i++) {
            JSONObject row = list.getJSONObject(i);
            OptionItem option = new OptionItem();
            option.code = row.getString("code");
            option.title = row.optString("title");
            option.subtitle = row.optString("subtitle");
            // Every option gets the same placeholder icon.
            option.iconRes = R.drawable.ic_logo_placeholder;
            options.add(option);
        }
        EmiAdapter adapter = new EmiAdapter(this, R.layout.item_payment_option);
        adapter.activity = this;
        adapter.prefs = deviceConfig;
        adapter.controller = options;
        adapter.selectedView = new ActionCallback(new CouponController(this), 25);
        optionList.setAdapter(adapter);
        // mode is still "" here, so this shows the stored pwe_payment_amount_str.
        showAmount();
    }

    /** Opens the screen of a payment option (or of a coupon/cancel screen) in the container. */
    public void openScreen(String name) {
        Fragment fragment;
        String screenMode = null;
        // The card views share CardFormFragment and differ only in mode, e.g. debitcardview opens
        // the same form as creditcardview but pays as debitcard. Any name not listed throws
        // IllegalArgumentException.
        switch (name) {
            case "creditcardview": fragment = new CardFormFragment(); screenMode = "creditcard"; break;
            case "debitcardview": fragment = new CardFormFragment(); screenMode = "debitcard"; break;
            case "debitcardbankview": fragment = new DebitCardFragment(); screenMode = "debitcard"; break;
            case "savedcardview": fragment = new SavedCardFragment(); screenMode = "savedcard"; break;
            case "netbankingview": fragment = new NetBankingFragment(); screenMode = "netbanking"; break;
            case "emiview": fragment = new EmiFragmentHost(); screenMode = "emi"; break;
            case "upiview": fragment = new UpiFragment(); screenMode = "upi"; break;
            case "instacollectview": fragment = new BaseFragment(); screenMode = "insta_collect"; break;
            case "simplview": fragment = new SimplEligibilityFragment(); screenMode = "simpl"; break;
            case "olamoneyview": fragment = new OlaEligibilityFragment(); screenMode = "olamoney"; break;
            case "mandateview": fragment = new PaymentFragment(); screenMode = "mandate"; break;
            case "CASHBACK_COUPONS": fragment = new ItemSelectionFragment(); break;
            case "coupondetailsview": fragment = new PaymentSummaryFragment(); break;
            case "cancelreasonview": fragment = new CancelReasonFragment(); break;
            default: throw new IllegalArgumentException("Unknown payment screen: " + name);
        }
        // The coupon list, coupon details and cancel screens set no mode, so the amount and the
        // coupon list stay those of the option opened before them.
        if (screenMode != null) {
            mode = screenMode;
            screen = name;
        }
        optionList.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
        // Only the card form and saved cards use the activity's pay button; m_2 handles the
        // proceed buttons of several other screens.
        payButton.setVisibility(fragment instanceof CardFormFragment || fragment instanceof SavedCardFragment ? View.VISIBLE : View.GONE);
        // Re-enabled for each screen; showAmount then disables it when a card form with a view
        // fails validateCard(false).
        payButton.setEnabled(true);
        // The card-page message needs both the card form and the
        // pwe_show_message_on_card_page_flag stored from show_message_on_card_page.
        cardMessage.setVisibility(fragment instanceof CardFormFragment
                && ((SharedPreferences) deviceConfig.store).getBoolean("pwe_show_message_on_card_page_flag", false) ? View.VISIBLE : View.GONE);
        // Each screen is a back-stack entry, so onBackPressed can step back one screen at a time
        // and detect the return to the option list when the count reaches 0.
        fragmentManager.beginTransaction().replace(R.id.payment_fragment_container, fragment).addToBackStack(name).commit();
        showAmount();
    }

    /** The payment mode of the open screen ("" on the option list). */
    public String paymentMode() {
        return mode;
    }

    /**
     * Starts the payment of a mode with its fields on the bank page (the server's payment/initiate,
     * posted by the page); its result comes back through payment.CouponCallback to finishWithResult.
     */
    public void pay(String paymentMode, Map<String, String> details) {
        // Uri.Builder percent-encodes each name and value, and getEncodedQuery joins them as a
        // form body. Key K, mode netbanking, coupon C and bank_code B1 give
        // access_key=K&payment_mode=netbanking&coupon_code=C&bank_code=B1.
        Uri.Builder form = new Uri.Builder().appendQueryParameter("access_key", accessKey)
                .appendQueryParameter("payment_mode", paymentMode).appendQueryParameter("coupon_code", deviceConfig.getSelectedCoupon());
        // Fields follow the map's iteration order, which a HashMap does not fix; a detail with the
        // same name as a fixed field is appended a second time, not replaced.
        for (Map.Entry<String, String> field : details.entrySet()) {
            form.appendQueryParameter(field.getKey(), field.getValue());
        }
        // Set before launch so the state reads 2 while the bank page is open; the bank page moves
        // it to 4 if back is pressed there.
        flowState = 2;
        bankPage.launch(new Intent(this, PWEBankPageActivity.class).putExtra("url", baseUrl + "payment/initiate")
                .putExtra("post_data", form.build().getEncodedQuery()));
    }

    /** Shows the amount to pay for the open mode, and on the card form whether it can be paid. */
    public void showAmount() {
        String amount;
        // There are three cases. On the option list (mode "") it shows the stored amount, default
        // "0.0". With a discount coupon applied it shows the mode's final amount, otherwise the
        // mode's amount with surcharge, both computed by amounts.
        if (mode.isEmpty()) {
            amount = ((SharedPreferences) deviceConfig.store).getString("pwe_payment_amount_str", "0.0");
        } else if (((SharedPreferences) deviceConfig.store).getBoolean("pwe_is_discount_coupon_applied", false)) {
            amount = amounts.getFinalAmount(mode);
        } else {
            amount = amounts.getFinalSurchargeAmount(mode);
        }
        // runOnUiThread runs the task at once on the main thread and posts it from any other
        // thread, so showAmount works from callbacks too.
        runOnUiThread(new PaymentStatusTask("Amount", amount, 0, this));
        Fragment open = fragmentManager.findFragmentById(R.id.payment_fragment_container);
        // Skipped while the card form has no view, which leaves the button as it was.
        if (open instanceof CardFormFragment && open.getView() != null) {
            payButton.setEnabled(((CardFormFragment) open).validateCard(false));
        }
    }

    /** The pay button of the card form and of the saved cards (the chosen card's token and CVV). */
    public void payWithCard() {
        Fragment open = fragmentManager.findFragmentById(R.id.payment_fragment_container);
        // For saved cards only the CVV is checked here. String.matches needs the whole text to
        // match, so AMEX needs exactly 4 digits and other types 3: "123" passes for VISA and
        // "1234" fails. On failure the selected row is marked instead of paying.
        if (open instanceof SavedCardFragment) {
            SavedCardFragment saved = (SavedCardFragment) open;
            if (!saved.selectedCvv.matches(saved.selectedCardType.equals("AMEX") ? "\\d{4}" : "\\d{3}")) {
                SavedCardAdapter.setErrorText(saved.savedCardAdapter.selectedView, "Enter a valid CVV", true);
            } else {
                pay("savedcard", Map.of("card_token", saved.selectedCardToken, "card_cvv", saved.selectedCvv));
            }
        }
        // The two checks cannot both hold, as the open fragment has one type. The card form must
        // pass validateCard(true) before its fields are sent, and mode is creditcard or debitcard
        // depending on the view that opened it.
        if (open instanceof CardFormFragment && ((CardFormFragment) open).validateCard(true)) {
            CardFormFragment card = (CardFormFragment) open;
            HashMap<String, String> details = new HashMap<>();
            details.put("card_number", card.cardNumber);
            details.put("card_holder_name", card.cardName);
            details.put("card_cvv", card.cardCvv);
            details.put("card_expiry", card.expiry);
            details.put("card_type", card.cardType);
            pay(mode, details);
        }
    }

    /** The coupons dialog for the open mode. */
    public void showCoupons() {
        // Takes the transaction's txnid, key and hash from the values showPaymentDetails stored
        // ("" before they load); amounts is the callback the dialog applies coupons to.
        SharedPreferences prefs = (SharedPreferences) deviceConfig.store;
        CouponDialogHelper dialog = new CouponDialogHelper();
        dialog.activity = this;
        dialog.deviceConfig = deviceConfig;
        dialog.uiHelper = new UiHelper(this);
        // Replies go to CouponCallback kind 0, the same callback registered for the bank page
        // result.
        dialog.responseCallback = new CouponCallback(this, 0);
        dialog.progressDialog = new ProgressDialog(this);
        dialog.applyCallback = amounts;
        // The dialog gets the screen code such as netbankingview, not the mode netbanking.
        dialog.paymentMode = screen;
        dialog.txnId = prefs.getString("pwe_merchant_txn_id", "");
        dialog.baseUrl = baseUrl;
        dialog.apiKey = prefs.getString("pwe_merchant_key", "");
        dialog.accessKey = accessKey;
        dialog.txnHash = prefs.getString("pwe_txn_hash", "");
        dialog.binNumber = binNumber;
        dialog.bankWalletName = bankWalletName;
        dialog.cardId = cardId;
        dialog.showCouponDialog(this);
    }

    @Override
    public void onBackPressed() {
        // On the option list, back opens the cancel-reason screen instead of leaving; that screen
        // is itself on the back stack, so the next back pops it.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            openScreen("cancelreasonview");
            return;
        }
        // The immediate pop updates the count at once, so the check below sees the stack after
        // this back. Option list to netbankingview to coupondetailsview gives 2 entries: one back
        // keeps mode netbanking, a second resets it.
        fragmentManager.popBackStackImmediate();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            // Leaving a mode's screen drops its coupon, so each mode shows its own amount.
            amounts.saveCouponState("", "", "", false);
            mode = "";
            screen = "";
            container.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            cardMessage.setVisibility(View.GONE);
            optionList.setVisibility(View.VISIBLE);
        }
        // Runs on every back, and shows the stored amount once mode is empty.
        showAmount();
    }

    public void showLoader() {
        loader.setVisibility(View.VISIBLE);
    }

    public void hideLoader() {
        loader.setVisibility(View.GONE);
    }

    /** Status dialog; its OK ends the checkout through sendFailure with the same three texts. */
    public void showStatusDialog(String title, String message, String code) {
        // OK is the only button, since no No listener is passed.
        statusDialog = messageDialog(this, title, message, "OK", new ConfirmClickListener(this, title, message, code), null, null);
    }

    /**
     * Confirm dialog: "Yes" runs action (CancelClickListener) with reason/code as its
     * paymentHash/paymentId, token and position; "No" closes it.
     */
    public void showConfirmDialog(String title, String message, String reason, int code, String action, String token, int position) {
        confirmDialog = messageDialog(this, title, message, "Yes", new CancelClickListener(this, action, token, position, reason, code),
                "No", new CouponsClickListener(this, 3));
    }

    /**
     * Package-private and static so PWEBankPageActivity builds its cancel dialog the same way; a
     * null onNo hides the No button, which showStatusDialog relies on.
     */
    static Dialog messageDialog(Activity activity, String title, String message, String yes, View.OnClickListener onYes,
                                String no, View.OnClickListener onNo) {
        View view = activity.getLayoutInflater().inflate(R.layout.pwe_dialog_message, null);
        ((TextView) view.findViewById(R.id.pwe_dialog_title)).setText(title);
        ((TextView) view.findViewById(R.id.pwe_dialog_message)).setText(message);
        Button yesButton = view.findViewById(R.id.pwe_dialog_yes);
        yesButton.setText(yes);
        yesButton.setOnClickListener(onYes);
        Button noButton = view.findViewById(R.id.pwe_dialog_no);
        if (onNo == null) {
            noButton.setVisibility(View.GONE);
        } else {
            noButton.setText(no);
            noButton.setOnClickListener(onNo);
        }
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(view);
        // Not cancelable, so the back key and outside touches leave it open and only a button's
        // listener acts.
        dialog.setCancelable(false);
        dialog.show();
        // Returned so callers can keep it in a field: statusDialog, confirmDialog or the bank
        // page's cancelDialog.
        return dialog;
    }

    /** Ends the checkout: extras "result" and "payment_response" for the caller. */
    public void finishWithResult(int resultCode, String result, String paymentResponse) {
        // setResult comes before finish so the caller's launcher receives this code and data.
        Intent data = new Intent();
        data.putExtra("result", result);
        data.putExtra("payment_response", paymentResponse);
        setResult(resultCode, data);
        finish();
    }

    /** Ends the checkout with a failure code; the payment response carries the two texts. */
    public void sendFailure(String title, String message, String code) {
        JSONObject error = new JSONObject();
        try {
            error.put("error", title);
            error.put("error_msg", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Result code 0 is Activity.RESULT_CANCELED. The invalid-key case gives result
        // trxn_not_allowed and payment_response {"error":"Invalid access key","error_msg":"Please
        // initiate new transaction."}.
        finishWithResult(0, code, error.toString());
    }
}
