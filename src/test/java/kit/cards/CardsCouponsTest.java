/*
 * Exercises card entry, saved cards, debit bank choice, coupons, the cashback item list with its
 * summary, and a double-tap keyboard gesture, each inside a checkout loaded through CheckoutFlow.
 * Tests read fragment fields such as numberInput, selectedCardId, adapter.banks and totalAmount to
 * see state the views don't show. Payments are checked through the post_data of the bank-page
 * intent that paidWith takes. Coupon state is checked in the "pwe_preferences" shared preferences.
 * The local PaymentServer answers coupon, delete and image requests, so those steps wait on its
 * requests or on the preferences.
 */
package kit.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easebuzz.payment.kit.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.payment.ui2.CardFormFragment;
import app.payment.ui2.DebitCardFragment;
import app.payment.ui2.SavedCardFragment;
import kit.checkout.CheckoutFlow;
import ui.ItemSelectionFragment;

/** Cards, saved cards, debit banks, coupons, summary, items and keyboard, each through the checkout. */
@RunWith(RobolectricTestRunner.class)
public class CardsCouponsTest extends CheckoutFlow {

    /**
     * Appends one character at a time so the field's text watchers fire for each keystroke, as
     * with real typing. setText would deliver the whole string as a single change.
     */
    private static void type(EditText field, String text) {
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    private SharedPreferences prefs() {
        // Works only after loadedCheckout has set checkout; it reads the same file the checkout
        // writes coupon state to.
        return checkout.getSharedPreferences("pwe_preferences", Context.MODE_PRIVATE);
    }

    @Test
    public void cardFormGroupsNumberShowsBrandChecksExpiryAndPays() {
        loadedCheckout();
        CardFormFragment form = openOption("creditcardview");
        type(form.numberInput, "4111111111111111");
        // Sixteen typed digits are shown in dash-separated groups of four, while cardNumber keeps
        // the digits alone and cardType is set from the number.
        assertEquals("4111-1111-1111-1111", form.numberInput.getText().toString());
        assertEquals("4111111111111111", form.cardNumber);
        assertEquals("VISA", form.cardType);
        type(form.expiryInput, "1230");
        // Typing "1230" gets a slash after the month and counts as a valid, future expiry.
        assertEquals("12/30", form.expiryInput.getText().toString());
        assertTrue(form.expiryValid);
        type(form.cvvInput, "123");
        assertFalse("no name yet: the checkout's n() keeps pay off", checkout.payButton.isEnabled());
        checkout.payButton.performClick();
        // Pay is clicked while disabled, since performClick runs the listener anyway. That
        // surfaces the missing-name error.
        assertEquals(View.VISIBLE, form.nameErrorView.getVisibility());
        type(form.nameInput, "Test User");
        // The first typed character hides the error, and the checkout's enable check then turns
        // pay back on.
        assertEquals("typing hides the error", View.INVISIBLE, form.nameErrorView.getVisibility());
        assertTrue("the cleared error re-runs the checkout's check", checkout.payButton.isEnabled());
        checkout.payButton.performClick();
        assertTrue(paidWith().contains("card_number=4111111111111111"));
    }

    /** The form the checkout posts on the bank page it opens. */
    private String paidWith() {
        // Takes, and so consumes, the next started intent. If no payment was sent there is none,
        // and this throws.
        return shadowOf(checkout).getNextStartedActivityForResult().intent.getStringExtra("post_data");
    }

    @Test
    public void expiryTypingFixesMonthAndPastDatesAreInvalid() {
        loadedCheckout();
        CardFormFragment form = openOption("creditcardview");
        type(form.expiryInput, "5");
        // A lone 5 cannot start a two-digit month, so it becomes "05/".
        assertEquals("05/", form.expiryInput.getText().toString());
        form.expiryInput.setText("");
        type(form.expiryInput, "13");
        // 1 then 3 would make month 13, so the 3 is dropped, leaving "1".
        assertEquals("1", form.expiryInput.getText().toString());
        form.expiryInput.setText("");
        type(form.expiryInput, "00");
        // "00" is no month at all, so the field ends empty.
        assertEquals("", form.expiryInput.getText().toString());
        // Both two- and four-digit years are read. 2099 is in the future, and 20 is past.
        assertTrue(CardFormFragment.isValidExpiry(form, "01/2099"));
        assertFalse(CardFormFragment.isValidExpiry(form, "01/20"));
        // With the field empty after the last step, a full validation fails and shows the expiry
        // error.
        assertFalse(form.validateCard(true));
        assertEquals(View.VISIBLE, form.expiryErrorView.getVisibility());
    }

    @Test
    public void savedCardsSelectDefaultAndDeleteThroughServer() {
        loadedCheckout();
        SavedCardFragment cards = openOption("savedcardview");
        ListView list = cards.getView().findViewById(R.id.saved_card_list);
        View row = cards.savedCardAdapter.getView(0, null, list);
        // Opening the list already selects the default card, id 11, with its token, before any
        // tap.
        assertEquals("11", cards.selectedCardId);
        assertEquals("tok-11", cards.selectedCardToken);
        EditText cvv = row.findViewById(R.id.saved_card_cvv_input);
        // A two-digit CVV shows the row error on pay, and no bank page is started.
        cvv.setText("32");
        checkout.payButton.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.saved_card_error_text).getVisibility());
        assertEquals("a short CVV sends nothing", null, shadowOf(checkout).getNextStartedActivityForResult());
        cvv.setText("321");
        // The CVV field mirrors its text into selectedCvv, and the payment uses that value with
        // the card token.
        assertEquals("321", cards.selectedCvv);
        checkout.payButton.performClick();
        String paid = paidWith();
        assertTrue(paid, paid.contains("payment_mode=savedcard") && paid.contains("card_token=tok-11") && paid.contains("card_cvv=321"));
        View second = cards.savedCardAdapter.getView(1, null, list);
        // Tapping the second row's container selects card 12. Deleting it but answering No keeps
        // card 12 as the default.
        second.findViewById(R.id.saved_card_container).performClick();
        second.findViewById(R.id.saved_card_delete_icon).performClick();
        checkout.confirmDialog.findViewById(R.id.pwe_dialog_no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a delete answered No keeps the chosen card", 12, cards.savedCardAdapter.defaultCardId);
        // Deleting row 0 (card 11) with Yes goes through the server. The list shrinks to card 12
        // and the loader is hidden again.
        row.findViewById(R.id.saved_card_delete_icon).performClick();
        checkout.confirmDialog.findViewById(R.id.pwe_dialog_yes).performClick();
        waitUntil(() -> cards.savedCards.size() == 1);
        assertEquals(12, ((app.payment.model.SavedCardItem) cards.savedCards.get(0)).id);
        assertEquals(View.GONE, checkout.loader.getVisibility());
        checkout.onBackPressed();
        // Reopening after Back shows only card 12, so the list comes from state that already lacks
        // card 11.
        SavedCardFragment again = openOption("savedcardview");
        assertEquals("the deleted card stays gone", 1, again.savedCards.size());
        assertEquals(12, ((app.payment.model.SavedCardItem) again.savedCards.get(0)).id);
    }

    @Test
    public void debitBanksSearchSelectAndPay() {
        loadedCheckout();
        DebitCardFragment banks = openOption("debitcardbankview");
        // Five banks at first. The search text filters adapter.banks, so "hdfc" leaves one and an
        // empty search restores all five.
        assertEquals(5, banks.adapter.banks.size());
        banks.inputField.setText("hdfc");
        assertEquals(1, banks.adapter.banks.size());
        banks.inputField.setText("");
        assertEquals("an empty search shows all banks", 5, banks.adapter.banks.size());
        // Tapping row 1 sets pendingSelection to HDFC. The fragment's own pay button then sends
        // it.
        banks.adapter.getView(1, null, banks.cardList).findViewById(R.id.bank_choice_container).performClick();
        assertEquals("HDFC", banks.pendingSelection);
        banks.payButton.performClick();
        assertTrue(paidWith().contains("bank_code=HDFC"));
    }

    /** The coupons dialog of the open mode: its code field and apply button. */
    private Dialog couponDialog() {
        // The coupon dialog is opened from credit-card mode, and its coupon list depends on that
        // mode.
        loadedCheckout();
        openOption("creditcardview");
        checkout.findViewById(R.id.pwe_coupon_button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void couponAppliedThroughServerIsSaved() {
        Dialog dialog = couponDialog();
        ListView offers = dialog.findViewById(R.id.couponlist);
        assertEquals("credit card lists its own coupon", 1, offers.getAdapter().getCount());
        EditText code = dialog.findViewById(R.id.multiPayEditText);
        View apply = dialog.findViewById(R.id.applyBtn);
        // Apply stays disabled while the code field is empty.
        assertFalse(apply.isEnabled());
        code.setText("FLAT10");
        assertTrue("enabled while a code is typed", apply.isEnabled());
        apply.performClick();
        // The server's acceptance is saved in preferences, with the code, and the dialog closes.
        waitUntil(() -> prefs().getBoolean("pwe_is_discount_coupon_applied", false));
        assertEquals("FLAT10", prefs().getString("pwe_applied_coupon_code", ""));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void couponRejectedByServerShowsItsMessage() {
        Dialog dialog = couponDialog();
        ((EditText) dialog.findViewById(R.id.multiPayEditText)).setText("BOGUS");
        dialog.findViewById(R.id.applyBtn).performClick();
        // The rejection appears in a newer dialog, so the latest dialog is polled until it has the
        // error text.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.errorDialogText) != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.errorDialogText);
        assertEquals("Invalid coupon code", message.getText().toString());
        assertFalse(prefs().getBoolean("pwe_is_discount_coupon_applied", false));
    }

    @Test
    public void emptyCouponCodeIsRejectedLocally() {
        Dialog dialog = couponDialog();
        // performClick runs the listener although apply is disabled, so the local empty-code check
        // is what answers.
        dialog.findViewById(R.id.applyBtn).performClick();
        TextView message = dialog.findViewById(R.id.messageView);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Please enter valid discount code", message.getText().toString());
        assertFalse(server.requests.contains("POST /coupons/apply"));
    }

    private ItemSelectionFragment openCashback() {
        loadedCheckout();
        checkout.findViewById(R.id.pwe_cashback_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cashback button replaces the payment fragment container with the item list, read
        // back here.
        return (ItemSelectionFragment) checkout.fragmentManager.findFragmentById(R.id.payment_fragment_container);
    }

    @Test
    public void itemSelectionKeepsTheTotal() {
        ItemSelectionFragment items = openCashback();
        ListView list = items.getView().findViewById(R.id.item_selection_list);
        items.adapter.getView(0, null, list).performClick();
        items.adapter.getView(1, null, list).performClick();
        // Rows 0 and 1 together give 400.5, so row 0 is 150.0. Deselecting row 0 leaves 400.5 -
        // 150.0 = 250.5.
        assertEquals(400.5, items.totalAmount, 0.001);
        assertEquals("2 selected, total 400.50", items.header.title.getText().toString());
        items.adapter.getView(0, null, list).performClick();
        assertEquals(250.5, items.totalAmount, 0.001);
    }

    @Test
    public void summaryShowsTheChosenCoupon() {
        ItemSelectionFragment items = openCashback();
        ListView list = items.getView().findViewById(R.id.item_selection_list);
        // Tapping row 1's icon opens its summary in the same container. The amount is shown as
        // 250.5, not padded to two decimals.
        items.adapter.getView(1, null, list).findViewById(R.id.cashback_item_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View summary = checkout.fragmentManager.findFragmentById(R.id.payment_fragment_container).getView();
        assertEquals("Hostel fee", ((TextView) summary.findViewById(R.id.summary_name_text)).getText().toString());
        assertEquals("250.5", ((TextView) summary.findViewById(R.id.summary_amount_text)).getText().toString());
        // The summary fetches the item's image from the server, so the test waits for that
        // request.
        waitUntil(() -> server.requests.contains("GET images/items/hostel.png"));
        checkout.onBackPressed();
        // Back rebuilds the list's rows, and the adapter again holds both items.
        assertEquals("the rows are built afresh after Back", 2, items.adapter.getCount());
    }

    @Test
    public void doubleTapOnCouponFieldHidesKeyboard() {
        Dialog dialog = couponDialog();
        EditText code = dialog.findViewById(R.id.multiPayEditText);
        InputMethodManager imm = (InputMethodManager) checkout.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first so the gesture's effect of hiding it can be seen.
        imm.showSoftInput(code, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        long now = SystemClock.uptimeMillis();
        // Two ACTION_DOWN events with the same time count as a double tap. The 30 ms idle then
        // runs the posted hide.
        code.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        code.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        assertFalse(shadowOf(imm).isSoftInputVisible());
        // Besides hiding the keyboard, the gesture clears the field's selected state and its
        // cursor.
        assertFalse(code.isSelected());
        assertFalse(code.isCursorVisible());
    }
}
