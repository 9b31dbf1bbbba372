/*
 * Runs the checkout activity through helpers it inherits along with the shared server, txn and
 * checkout fields. loadedCheckout brings the checkout up on the server's transaction, openOption
 * shows one payment mode's screen, press taps a dialog button and flutterResult reads the map
 * handed back to Flutter. Each test follows one path to its end and then checks the server's
 * transaction state or Flutter's reply, from the option list through mode screens and back to a
 * dialog or cancel that finishes the checkout.
 */
package kit.checkout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.SharedPreferences;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import app.payment.ui2.BaseFragment;
import app.payment.ui2.PaymentFragment;
import com.easebuzz.payment.kit.PWECouponsActivity;
import com.easebuzz.payment.kit.R;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Checkout and amount rules, through Flutter's call and MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends CheckoutFlow {

    @Test
    public void detailsOptionsScreenAndStatusDialogExit() {
        // The loaded screen hides its loader, keeps the transaction id in the device config's
        // preferences and lists one row for each option the transaction carries.
        assertTrue(loadedCheckout().loader.getVisibility() == View.GONE);
        assertEquals(txn.txnId, ((SharedPreferences) checkout.deviceConfig.store).getString("pwe_merchant_txn_id", ""));
        assertEquals(1, PWECouponsActivity.flowState);
        assertEquals(txn.options.size(), checkout.optionList.getAdapter().getCount());
        assertEquals(" Amount:100.00 ", checkout.amountText.getText().toString());

        // Opening a mode hides the list and records that mode as selected; back brings the list
        // back, so the next openOption starts from it.
        assertTrue(openOption("instacollectview") instanceof BaseFragment);
        assertEquals("instacollectview", checkout.deviceConfig.getSelectedPaymentOption());
        assertEquals(View.GONE, checkout.optionList.getVisibility());
        assertEquals("no surcharge: the base amount", " Amount:100.00 ", checkout.amountText.getText().toString());
        checkout.onBackPressed();
        assertEquals(View.VISIBLE, checkout.optionList.getVisibility());
        PaymentFragment mandate = openOption("mandateview");
        ((Spinner) mandate.getView().findViewById(R.id.mandate_auth_mode)).setSelection(2);
        // Running queued main-looper work lets the spinner's selection reach the fragment before
        // authMode is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Physical", mandate.authMode);
        checkout.onBackPressed();

        // Once yes closes the dialog, its third argument comes back as Flutter's result and its
        // title as the response's error.
        checkout.showStatusDialog("Server error occured.", "Please try another transaction.", "error_server_error");
        press(checkout.statusDialog, R.id.pwe_dialog_yes);
        Map<String, Object> answer = flutterResult();
        assertEquals("error_server_error", answer.get("result"));
        assertEquals("Server error occured.", ((Map<?, ?>) answer.get("payment_response")).get("error"));
    }

    @Test
    public void confirmedFailTransactionIsCancelledOnTheServer() {
        loadedCheckout().findViewById(R.id.pwe_fail_button).performClick();
        // No only closes the confirm dialog, so the fail button can be pressed again; yes then
        // cancels the transaction on the server.
        press(checkout.confirmDialog, R.id.pwe_dialog_no);
        assertFalse(checkout.confirmDialog.isShowing());
        checkout.findViewById(R.id.pwe_fail_button).performClick();
        press(checkout.confirmDialog, R.id.pwe_dialog_yes);
        waitUntil(checkout::isFinishing);
        assertEquals("cancelled", txn.status());
        assertEquals("user_cancelled", flutterResult().get("result"));
    }

    @Test
    public void unknownAccessKeyEndsWithTrxnNotAllowed() {
        startPayment("no-such-key");
        // The status dialog appears once the server refuses the key, and by then the loader is
        // gone.
        waitUntil(() -> checkout.statusDialog != null);
        assertEquals(View.GONE, checkout.loader.getVisibility());
        press(checkout.statusDialog, R.id.pwe_dialog_yes);
        assertEquals("trxn_not_allowed", flutterResult().get("result"));
    }

    @Test
    public void surchargeThenCouponDecideTheAmount() throws Exception {
        // Surcharges are set for each mode: insta collect takes the BT entry, so its amount
        // becomes 100 + 5 = 105.0, while credit card would be 112.5.
        txn.surcharge = new JSONObject("{\"BT\":{\"easebuzz_charge\":5.0,\"final_amount\":105.0},"
                + "\"creditcard\":{\"easebuzz_charge\":12.5,\"final_amount\":112.5}}");
        loadedCheckout();
        openOption("instacollectview");
        assertEquals(" Amount:105.0 ", checkout.amountText.getText().toString());
        assertEquals("5.0", checkout.amounts.getCustomerSurcharge("insta_collect"));

        checkout.findViewById(R.id.pwe_coupon_button).performClick();
        Dialog coupons = ShadowDialog.getLatestDialog();
        ((EditText) coupons.findViewById(R.id.multiPayEditText)).setText("FLAT10");
        coupons.findViewById(R.id.applyBtn).performClick();
        // Amounts are read only after the coupon dialog has closed.
        waitUntil(() -> !coupons.isShowing());
        assertEquals("10.0", checkout.amounts.getDiscountAmount("insta_collect"));
        assertEquals("100 - 10 + 5", " Amount:95.0 ", checkout.amountText.getText().toString());
        assertEquals("FLAT10", checkout.deviceConfig.getSelectedCoupon());
        assertEquals("other modes keep the base amount", "100.00", checkout.amounts.getFinalAmount("upi"));
        checkout.onBackPressed();
        // Credit card has its own surcharge and no coupon, so the selected coupon reads empty
        // after the switch.
        openOption("creditcardview");
        assertEquals("the coupon stays with its mode", " Amount:112.5 ", checkout.amountText.getText().toString());
        assertEquals("", checkout.deviceConfig.getSelectedCoupon());
    }
}
