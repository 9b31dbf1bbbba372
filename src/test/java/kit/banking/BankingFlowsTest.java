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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.easebuzz.payment.kit.PWEBankPageActivity;
import com.easebuzz.payment.kit.PWECouponsActivity;
import com.easebuzz.payment.kit.R;
import com.university.apps.MainActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.PaymentServer;

/** K9 net banking, K10 EMI, K14 Simpl / Ola Money, K15 cancel with a reason: Flutter call → checkout → screen. */
@RunWith(RobolectricTestRunner.class)
public class BankingFlowsTest {
    static {
        System.setProperty("java.vm.name", "Dalvik");
    }

    private PaymentServer server;
    private PaymentServer.Transaction txn;
    private MainActivity main;
    private Intent started;
    private final AtomicReference<Object> flutterReply = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        server = PaymentServer.start();
        server.useAsBaseUrl();
        txn = server.createTransaction("key-d", "1200.00");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Plays Dart: startPayment on the "easebuzz" channel, then builds the checkout the call started. */
    private PWECouponsActivity checkout() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, Object> args = new HashMap<>();
        args.put("access_key", "key-d");
        main.getFlutterEngine().getDartExecutor().getBinaryMessenger().invokeMethod("easebuzz", "startPayment", args,
                new MethodChannel.Result() {
                    public void success(Object result) { flutterReply.set(result); }
                    public void error(String code, String msg, Object details) { flutterReply.set(code); }
                    public void notImplemented() { flutterReply.set("notImplemented"); }
                });
        started = shadowOf(main).getNextStartedActivityForResult().intent;
        PWECouponsActivity activity = Robolectric.buildActivity(PWECouponsActivity.class, started).setup().get();
        waitFor(() -> PWECouponsActivity.F0 == 1);
        return activity;
    }

    /** Taps the option row with this code in the checkout's option list. */
    private Fragment open(PWECouponsActivity activity, String code) {
        ListAdapter options = activity.optionList.getAdapter();
        for (int i = 0; i < options.getCount(); i++) {
            View row = options.getView(i, null, activity.optionList);
            if (((TextView) row.findViewById(2131231457)).getText().toString().equals(title(code))) {
                row.findViewById(2131231113).performClick();
                idle();
                return activity.v0.findFragmentById(2131231085);
            }
        }
        throw new AssertionError("no option " + code);
    }

    private String title(String code) {
        for (String[] o : txn.options) {
            if (o[0].equals(code)) return o[1];
        }
        return code;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    private static void pick(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        idle();
    }

    /** The bank page opened to post the payment of this mode with its fields to the server. */
    private void assertPaymentSent(PWECouponsActivity activity, String mode, String field) {
        waitFor(() -> PWECouponsActivity.F0 == 2);
        Intent bank = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PWEBankPageActivity.class.getName(), bank.getComponent().getClassName());
        assertTrue(bank.getStringExtra("url").endsWith("payment/initiate"));
        String form = bank.getStringExtra("post_data");
        assertTrue(form, form.contains("payment_mode=" + mode) && form.contains(field));
    }

    @Test
    public void netBankingPaysWithTopBankOrOtherBank() {
        PWECouponsActivity activity = checkout();
        Fragment nb = open(activity, "netbankingview");
        View root = nb.getView();
        AdapterView<?> grid = root.findViewById(R.id.pwe_top_bank_grid);
        Spinner others = root.findViewById(R.id.pwe_other_bank_spinner);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(3, others.getAdapter().getCount()); // placeholder + AXIS + KOTAK
        // No bank yet: pay only asks for one.
        root.findViewById(R.id.proceed_button).performClick();
        idle();
        assertEquals(1, PWECouponsActivity.F0);
        others.setSelection(2);
        idle();
        pick(grid, 1); // a top bank replaces the other-bank pick
        assertEquals(0, others.getSelectedItemPosition());
        root.findViewById(R.id.proceed_button).performClick();
        assertPaymentSent(activity, "netbanking", "bank_code=HDFC");
    }

    @Test
    public void netBankingAutoProceedsOnOtherBank() {
        txn.autoProceed = true;
        PWECouponsActivity activity = checkout();
        Spinner others = open(activity, "netbankingview").getView().findViewById(R.id.pwe_other_bank_spinner);
        others.setSelection(1);
        assertPaymentSent(activity, "netbanking", "bank_code=AXIS");
    }

    @Test
    public void emiBankThenPlanThenPay() {
        PWECouponsActivity activity = checkout();
        Fragment host = open(activity, "emiview");
        ListView banks = host.getView().findViewById(R.id.payu_list);
        waitFor(() -> banks.getAdapter() != null);
        assertEquals(2, banks.getAdapter().getCount());
        pick(banks, 0);
        assertEquals("EMI with HDFC Bank", ((TextView) host.getView().findViewById(R.id.pwe_emi_bank_text)).getText().toString());
        host.getView().findViewById(R.id.continue_button).performClick();
        idle();
        Fragment plans = host.getChildFragmentManager().findFragmentById(R.id.pwe_emi_container);
        ListView planList = plans.getView().findViewById(R.id.emi_list_view);
        assertEquals(3, planList.getAdapter().getCount());
        Button pay = plans.getView().findViewById(R.id.emiButton);
        assertEquals(View.GONE, pay.getVisibility());
        pick(planList, 1);
        assertEquals(View.VISIBLE, pay.getVisibility());
        pay.performClick();
        assertPaymentSent(activity, "emi", "emi_id=HDFC_6");
        open(checkout(), "emiview");
        waitFor(() -> java.util.Collections.frequency(server.requests, "POST emi/options") == 2);
    }

    @Test
    public void emiReplyWithStatusFalseShowsItsMessage() {
        txn.emiBanks = new JSONArray();
        PWECouponsActivity activity = checkout();
        View root = open(activity, "emiview").getView();
        View error = root.findViewById(R.id.error_layout);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.content_layout).getVisibility());
        assertEquals("EMI is not available for this transaction",
                ((TextView) root.findViewById(R.id.message_view)).getText().toString());
    }

    @Test
    public void simplEligiblePays() {
        PWECouponsActivity activity = checkout();
        View root = open(activity, "simplview").getView();
        TextView title = root.findViewById(R.id.title_text);
        waitFor(() -> title.getText().toString().equals("You can pay using Simpl Wallet."));
        Button pay = root.findViewById(R.id.proceed_button);
        assertTrue(pay.isEnabled());
        pay.performClick();
        assertPaymentSent(activity, "simpl", "eligibility_data=");
    }

    @Test
    public void olaMoneyEligiblePays() {
        PWECouponsActivity activity = checkout();
        View root = open(activity, "olamoneyview").getView();
        TextView title = root.findViewById(R.id.title_text);
        waitFor(() -> title.getText().toString().equals("You can pay using Ola Money."));
        Button pay = root.findViewById(R.id.proceed_button);
        assertEquals(View.VISIBLE, pay.getVisibility());
        pay.performClick();
        assertPaymentSent(activity, "olamoney", "access_key=key-d");
    }

    @Test
    public void ineligibleSimplDisablesPay() {
        txn.simplEligible = false;
        PWECouponsActivity activity = checkout();
        View root = open(activity, "simplview").getView();
        TextView message = root.findViewById(R.id.body_sub_text);
        waitFor(() -> message.getText().toString().equals("Customer is not eligible for Simpl"));
        assertFalse(root.findViewById(R.id.proceed_button).isEnabled());
    }

    /** Back on the option list opens the reasons; a reason, Submit, Yes: the checkout's result. */
    private String cancelWithReason(int row, String typed) {
        PWECouponsActivity activity = checkout();
        activity.onBackPressed();
        idle();
        View root = activity.v0.findFragmentById(2131231085).getView();
        ListView reasons = root.findViewById(R.id.reasonListView);
        View reasonRow = reasons.getAdapter().getView(row, null, reasons);
        reasonRow.findViewById(2131231106).performClick();
        if (typed != null) {
            assertEquals(View.VISIBLE, root.findViewById(R.id.otherReasonLayout).getVisibility());
            ((TextView) root.findViewById(R.id.otherReasonEditText)).setText(typed);
        }
        root.findViewById(R.id.submitBtn).performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.pwe_dialog_yes).performClick();
        waitFor(activity::isFinishing);
        // The checkout's result goes back to Flutter through MainActivity.
        shadowOf(main).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        return (String) ((Map<?, ?>) flutterReply.get()).get("result");
    }

    @Test
    public void cancelWithReasonCancelsOnServer() {
        assertEquals("user_cancelled", cancelWithReason(0, null));
        assertEquals(PaymentServer.STATUS_CANCELLED, txn.status());
        assertEquals("Changed my mind", txn.cancelReason);
    }

    @Test
    public void cancelWithTypedReason() {
        int last = txn.cancelReasons.length(); // "Any other reason" comes after the saved reasons
        assertEquals("user_cancelled", cancelWithReason(last, "Fees paid at the counter"));
        assertEquals("Fees paid at the counter", txn.cancelReason);
    }

    @Test
    public void closingTheReasonsReturnsToTheOptions() {
        PWECouponsActivity activity = checkout();
        activity.onBackPressed();
        idle();
        android.content.SharedPreferences prefs = (android.content.SharedPreferences) activity.c.store;
        assertTrue(prefs.getBoolean("pwe_is_cancel_transaction_fragment_is_open", false));
        activity.v0.findFragmentById(2131231085).getView().findViewById(R.id.cancelButton).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.optionList.getVisibility());
        assertFalse(prefs.getBoolean("pwe_is_cancel_transaction_fragment_is_open", true));
        assertFalse(activity.isFinishing());
    }

    /** The checkout's "fail transaction" button once a payment was sent (2) or the bank page was left (4). */
    @Test
    public void cancelAfterPaymentSentEndsLocally() {
        PWECouponsActivity activity = checkout();
        PWECouponsActivity.F0 = 2;
        activity.findViewById(R.id.pwe_fail_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pwe_dialog_yes).performClick();
        assertEquals("user_cancelled", shadowOf(activity).getResultIntent().getStringExtra("result"));
        PWECouponsActivity second = checkout();
        PWECouponsActivity.F0 = 4;
        second.findViewById(R.id.pwe_fail_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pwe_dialog_yes).performClick();
        assertEquals("bank_back_pressed", shadowOf(second).getResultIntent().getStringExtra("result"));
        assertFalse(server.requests.contains("POST payment/cancel"));
    }
}
