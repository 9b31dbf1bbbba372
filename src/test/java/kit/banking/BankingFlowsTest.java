/*
 * Drives the payment kit's checkout under Robolectric through net banking, EMI, two wallet-style
 * options (simplview, olamoneyview) and cancelling with a reason. Each case starts from the
 * Flutter call set up in CheckoutFlow and loads the checkout against the local PaymentServer.
 * Fields set on txn before loadedCheckout shape what the server answers. A case then opens one
 * option by its code and acts on that option's views. assertPaymentSent checks the bank-page
 * intent and its posted form, and cancelWithReason reads what goes back to Flutter.
 * PWECouponsActivity.flowState is static, so the tests read it and, in one case, set it directly.
 */
package kit.banking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.easebuzz.payment.kit.PWEBankPageActivity;
import com.easebuzz.payment.kit.PWECouponsActivity;
import com.easebuzz.payment.kit.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.payment.ui2.EmiOptionsFragment;
import kit.checkout.CheckoutFlow;
import standin.PaymentServer;

/** Net banking, EMI, Simpl / Ola Money, cancel with a reason: Flutter call → checkout → screen. */
@RunWith(RobolectricTestRunner.class)
public class BankingFlowsTest extends CheckoutFlow {

    @Before
    public void bankingAmount() {
        // JUnit runs the superclass @Before first, so this replaces the "100.00" that startServer
        // gives the transaction, before any loadedCheckout call.
        txn.amount = "1200.00";
    }

    private static void idle() {
        // Runs main-looper work posted within 50 ms of fake time, including short delays. It does
        // not wait for server threads; waitUntil does that.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    private static void pick(AdapterView<?> list, int position) {
        // Builds a fresh row from the adapter, so the click needs no laid-out list. The position
        // doubles as the item id.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        idle();
    }

    /** The bank page opened to post the payment of this mode with its fields to the server. */
    private void assertPaymentSent(PWECouponsActivity activity, String mode, String field) {
        // The checkout reaches flowState 2 once the payment is sent. Waiting here covers the
        // server round trip before the started intent is read.
        waitUntil(() -> PWECouponsActivity.flowState == 2);
        // This consumes the recorded intent, so a later call in the same test sees the next
        // started activity, or null.
        Intent bank = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PWEBankPageActivity.class.getName(), bank.getComponent().getClassName());
        assertTrue(bank.getStringExtra("url").endsWith("payment/initiate"));
        String form = bank.getStringExtra("post_data");
        // These are substring checks only: a field such as "eligibility_data=" passes with any
        // value after it.
        assertTrue(form, form.contains("payment_mode=" + mode) && form.contains(field));
    }

    @Test
    public void netBankingPaysWithTopBankOrOtherBank() {
        PWECouponsActivity activity = loadedCheckout();
        Fragment nb = openOption("netbankingview");
        View root = nb.getView();
        AdapterView<?> grid = root.findViewById(R.id.pwe_top_bank_grid);
        Spinner others = root.findViewById(R.id.pwe_other_bank_spinner);
        // The grid shows three top banks from the transaction's bank data. The spinner adds a
        // placeholder at position 0 before its two other banks.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(3, others.getAdapter().getCount()); // placeholder + AXIS + KOTAK
        // No bank yet: pay only asks for one.
        root.findViewById(R.id.proceed_button).performClick();
        idle();
        // Pay with no bank chosen leaves flowState at 1, so nothing is posted.
        assertEquals(1, PWECouponsActivity.flowState);
        // Position 2 is KOTAK. The grid pick next must clear it, so the form carries only the grid
        // bank.
        others.setSelection(2);
        idle();
        pick(grid, 1); // a top bank replaces the other-bank pick
        // After grid row 1 the spinner is back on the placeholder, and the payment then carries
        // bank_code=HDFC.
        assertEquals(0, others.getSelectedItemPosition());
        root.findViewById(R.id.proceed_button).performClick();
        assertPaymentSent(activity, "netbanking", "bank_code=HDFC");
    }

    @Test
    public void netBankingAutoProceedsOnOtherBank() {
        // autoProceed must be set before the checkout loads. Choosing spinner position 1 (AXIS)
        // then sends the payment with no pay click.
        txn.autoProceed = true;
        PWECouponsActivity activity = loadedCheckout();
        Spinner others = openOption("netbankingview").getView().findViewById(R.id.pwe_other_bank_spinner);
        others.setSelection(1);
        assertPaymentSent(activity, "netbanking", "bank_code=AXIS");
    }

    @Test
    public void emiBankThenPlanThenPay() {
        PWECouponsActivity activity = loadedCheckout();
        Fragment host = openOption("emiview");
        ListView banks = host.getView().findViewById(R.id.payu_list);
        // The bank list gets its adapter only after the emi/options reply arrives, so reading it
        // sooner would fail.
        waitUntil(() -> banks.getAdapter() != null);
        assertEquals(2, banks.getAdapter().getCount());
        pick(banks, 0);
        assertEquals("EMI with HDFC Bank", ((TextView) host.getView().findViewById(R.id.pwe_emi_bank_text)).getText().toString());
        host.getView().findViewById(R.id.continue_button).performClick();
        idle();
        // Continue swaps the plan list into the host's pwe_emi_container as a child fragment, so
        // it is looked up there.
        Fragment plans = host.getChildFragmentManager().findFragmentById(R.id.pwe_emi_container);
        ListView planList = plans.getView().findViewById(R.id.emi_list_view);
        assertEquals(3, planList.getAdapter().getCount());
        Button pay = plans.getView().findViewById(R.id.emiButton);
        // The pay button stays GONE until a plan is picked. Plan row 1 is the one that sends
        // emi_id=HDFC_6.
        assertEquals(View.GONE, pay.getVisibility());
        pick(planList, 1);
        assertEquals(View.VISIBLE, pay.getVisibility());
        pay.performClick();
        assertPaymentSent(activity, "emi", "emi_id=HDFC_6");
        // Loading the checkout again and reopening EMI must raise the POST emi/options count to 2.
        // The options are fetched again, not reused from the first visit.
        loadedCheckout();
        openOption("emiview");
        waitUntil(() -> java.util.Collections.frequency(server.requests, "POST emi/options") == 2);
    }

    @Test
    public void emiReplyWithStatusFalseOrAnHttpErrorShowsAMessage() {
        // An empty bank array makes the reply unusable. The fragment then shows error_layout and
        // hides content_layout.
        txn.emiBanks = new JSONArray();
        PWECouponsActivity activity = loadedCheckout();
        View root = openOption("emiview").getView();
        View error = root.findViewById(R.id.error_layout);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.content_layout).getVisibility());
        assertEquals("EMI is not available for this transaction",
                ((TextView) root.findViewById(R.id.message_view)).getText().toString());

        // A bank with no plan list makes the server answer HTTP 500.
        txn.emiBanks = new JSONArray().put(new org.json.JSONObject());
        // The checkout is loaded anew so the bank with no plan list reaches the server, which
        // answers HTTP 500.
        loadedCheckout();
        // The child fragment is cast so its progressDialog field can be checked after the failure.
        EmiOptionsFragment failed = (EmiOptionsFragment) openOption("emiview").getChildFragmentManager().findFragmentById(R.id.pwe_emi_container);
        waitUntil(() -> "Failed, Please try again".equals(ShadowToast.getTextOfLatestToast()));
        // The failure path must dismiss the progress dialog as well as show the toast.
        assertFalse(failed.progressDialog.isShowing());
    }

    @Test
    public void simplEligiblePays() {
        PWECouponsActivity activity = loadedCheckout();
        View root = openOption("simplview").getView();
        TextView title = root.findViewById(R.id.title_text);
        // The eligibility answer comes from the server, so the title changes only after that reply
        // is in.
        waitUntil(() -> title.getText().toString().equals("You can pay using Simpl Wallet."));
        Button pay = root.findViewById(R.id.proceed_button);
        assertTrue(pay.isEnabled());
        pay.performClick();
        assertPaymentSent(activity, "simpl", "eligibility_data=");
    }

    @Test
    public void olaMoneyEligiblePays() {
        PWECouponsActivity activity = loadedCheckout();
        View root = openOption("olamoneyview").getView();
        TextView title = root.findViewById(R.id.title_text);
        waitUntil(() -> title.getText().toString().equals("You can pay using Ola Money."));
        Button pay = root.findViewById(R.id.proceed_button);
        assertEquals(View.VISIBLE, pay.getVisibility());
        pay.performClick();
        // The access key posted must be the transaction's own key.
        assertPaymentSent(activity, "olamoney", "access_key=" + txn.accessKey);
    }

    @Test
    public void ineligibleSimplDisablesPay() {
        // Set before loading, so the server reports this customer as ineligible and the pay button
        // stays disabled.
        txn.simplEligible = false;
        PWECouponsActivity activity = loadedCheckout();
        View root = openOption("simplview").getView();
        TextView message = root.findViewById(R.id.body_sub_text);
        waitUntil(() -> message.getText().toString().equals("Customer is not eligible for Simpl"));
        assertFalse(root.findViewById(R.id.proceed_button).isEnabled());
    }

    /** Back on the option list opens the reasons; a reason, Submit, Yes: the checkout's result. */
    private String cancelWithReason(int row, String typed) {
        PWECouponsActivity activity = loadedCheckout();
        // Back on the option list opens the reasons fragment in payment_fragment_container instead
        // of finishing.
        activity.onBackPressed();
        idle();
        View root = activity.fragmentManager.findFragmentById(R.id.payment_fragment_container).getView();
        ListView reasons = root.findViewById(R.id.reasonListView);
        View reasonRow = reasons.getAdapter().getView(row, null, reasons);
        reasonRow.findViewById(R.id.radio_option_container).performClick();
        // A non-null text means the chosen row is the free-text one. Only that row reveals
        // otherReasonLayout.
        if (typed != null) {
            assertEquals(View.VISIBLE, root.findViewById(R.id.otherReasonLayout).getVisibility());
            ((TextView) root.findViewById(R.id.otherReasonEditText)).setText(typed);
        }
        root.findViewById(R.id.submitBtn).performClick();
        idle();
        // Submit opens a confirm dialog. Only its Yes sends the cancel.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.pwe_dialog_yes).performClick();
        // The cancel goes through the server, so finishing can come after several looper passes.
        waitUntil(activity::isFinishing);
        // The checkout's result goes back to Flutter through MainActivity.
        return (String) flutterResult().get("result");
    }

    @Test
    public void cancelWithReasonCancelsOnServer() {
        assertEquals("user_cancelled", cancelWithReason(0, null));
        // The server itself recorded the cancel and the reason text of row 0.
        assertEquals(PaymentServer.STATUS_CANCELLED, txn.status());
        assertEquals("Changed my mind", txn.cancelReason);
    }

    @Test
    public void cancelWithTypedReason() {
        int last = txn.cancelReasons.length(); // "Any other reason" comes after the saved reasons
        // Rows are 0-based, so an index equal to the number of saved reasons is the row right
        // after them.
        assertEquals("user_cancelled", cancelWithReason(last, "Fees paid at the counter"));
        assertEquals("Fees paid at the counter", txn.cancelReason);
    }

    @Test
    public void closingTheReasonsReturnsToTheOptions() {
        PWECouponsActivity activity = loadedCheckout();
        activity.onBackPressed();
        idle();
        // deviceConfig.store is cast because the open state of the reasons fragment is kept in
        // preferences under this key.
        android.content.SharedPreferences prefs = (android.content.SharedPreferences) activity.deviceConfig.store;
        assertTrue(prefs.getBoolean("pwe_is_cancel_transaction_fragment_is_open", false));
        // The reasons fragment's cancel button must clear the flag and show the option list again,
        // without ending the checkout.
        activity.fragmentManager.findFragmentById(R.id.payment_fragment_container).getView().findViewById(R.id.cancelButton).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.optionList.getVisibility());
        assertFalse(prefs.getBoolean("pwe_is_cancel_transaction_fragment_is_open", true));
        assertFalse(activity.isFinishing());
    }

    /** The checkout's "fail transaction" button once a payment was sent (2) or the bank page was left (4). */
    @Test
    public void cancelAfterPaymentSentEndsLocally() {
        PWECouponsActivity activity = loadedCheckout();
        // Setting the static state directly stands for a payment already sent, with no bank page
        // needed.
        PWECouponsActivity.flowState = 2;
        activity.findViewById(R.id.pwe_fail_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pwe_dialog_yes).performClick();
        // Each result is read from the activity's result intent and never reaches the server: a
        // sent payment gives user_cancelled, and a left bank page (4) gives bank_back_pressed.
        assertEquals("user_cancelled", shadowOf(activity).getResultIntent().getStringExtra("result"));
        PWECouponsActivity second = loadedCheckout();
        PWECouponsActivity.flowState = 4;
        second.findViewById(R.id.pwe_fail_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pwe_dialog_yes).performClick();
        assertEquals("bank_back_pressed", shadowOf(second).getResultIntent().getStringExtra("result"));
        // Neither path posts payment/cancel, so ending is purely local here.
        assertFalse(server.requests.contains("POST payment/cancel"));
    }
}
