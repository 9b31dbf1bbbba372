package app.payment.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.easebuzz.payment.kit.PWECouponsActivity;
import com.easebuzz.payment.kit.R;

import java.util.Calendar;

import app.payment.config.DeviceConfig;

/**
 * The credit/debit card form: number (grouped by four with '-', brand logo), name, expiry
 * (MM/YY or MM/YYYY, not in the past) and CVV, each with its error label. validateCard is the
 * check the checkout runs before paying (and, when validation is on, after each number edit).
 */
public class CardFormFragment extends Fragment {
    /** Brand and the number prefixes (IIN ranges) that identify it; checked in this order. */
    private static final String[][] BRANDS = {{"AMEX", "3[47]"}, {"DINERS", "3(0[0-5]|[689])"}, {"VISA", "4"},
            {"MASTERCARD", "5[1-5]|2(22[1-9]|2[3-9]|[3-6]|7[01]|720)"}, {"DISCOVER", "6011|64[4-9]"},
            {"RUPAY", "508|60|65|8[12]"}, {"MAESTRO", "5[06-9]|6"}};

    public PWECouponsActivity activity;
    public DeviceConfig deviceConfig;
    public CouponHelper utils;
    public View numberLayout, nameLayout, cvvLayout, expiryLayout;
    public EditText numberInput, nameInput, cvvInput, expiryInput;
    public TextView numberErrorView, nameErrorView, cvvErrorView, expiryErrorView;
    public ImageView cardLogo;
    public boolean expiryValid;
    public String expiryMessage = "Enter date MM/YYYY";
    /** The number's digits and the brand found from them ("" while unknown). */
    public String cardNumber = "";
    public String cardType = "";
    /** The other fields as the last validateCard read them, for the payment request. */
    public String cardName = "", cardCvv = "", expiry = "";

    public CardFormFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.c_card_form, container, false);
        // Stays null under any other host; onErrorHidden checks for that.
        if (getActivity() instanceof PWECouponsActivity) {
            activity = (PWECouponsActivity) getActivity();
        }
        deviceConfig = new DeviceConfig(getActivity(), 19);
        utils = new CouponHelper(getActivity());
        numberLayout = rootView.findViewById(R.id.card_number_layout);
        nameLayout = rootView.findViewById(R.id.card_name_layout);
        cvvLayout = rootView.findViewById(R.id.card_cvv_layout);
        expiryLayout = rootView.findViewById(R.id.card_expiry_layout);
        numberInput = rootView.findViewById(R.id.card_number_input);
        nameInput = rootView.findViewById(R.id.card_name_input);
        cvvInput = rootView.findViewById(R.id.card_cvv_input);
        expiryInput = rootView.findViewById(R.id.card_expiry_input);
        numberErrorView = rootView.findViewById(R.id.card_number_error);
        nameErrorView = rootView.findViewById(R.id.card_name_error);
        cvvErrorView = rootView.findViewById(R.id.card_cvv_error);
        expiryErrorView = rootView.findViewById(R.id.card_expiry_error);
        cardLogo = rootView.findViewById(R.id.card_logo_image);
        EditText[] fields = {numberInput, nameInput, cvvInput, expiryInput};
        // A field's index is its kind: 0 number, 1 name, 2 CVV, 3 expiry. The watchers and focus
        // listeners rely on this order.
        for (int kind = 0; kind < fields.length; kind++) {
            fields[kind].addTextChangedListener(new CardTextWatcher(this, kind));
            fields[kind].setOnFocusChangeListener(new CardFieldFocusListener(this, kind));
        }
        return rootView;
    }

    /** The typed number may still hold the '-' separators; the brand logo follows its prefix. */
    public void onCardNumberChanged(String number) {
        // "4111-1111-1111-1111" becomes 16 digits.
        cardNumber = number.replace("-", "");
        cardType = "";
        // The first match wins. 51-55 is MASTERCARD before MAESTRO's 5x, and 6011 is DISCOVER
        // before RUPAY's 60. 508 and 60 are RUPAY before MAESTRO's 5 and 6.
        for (String[] brand : BRANDS) {
            // The outer parentheses keep ".*" on every alternative. Without them,
            // "5[1-5]|2(...).*" would accept only an exact "51".
            if (cardNumber.matches("(" + brand[1] + ").*")) {
                cardType = brand[0];
                break;
            }
        }
        // With no brand, loadImage shows the placeholder and stops.
        if (cardType.isEmpty()) {
            utils.loadImage("", cardLogo, R.drawable.ic_card_brand_placeholder);
        } else {
            // The logo path starts with "/" and the base URL ends with one, so the first character
            // is dropped to avoid "//". This throws when the base URL property is unset.
            utils.loadImage(utils.getBaseUrl() + utils.findCardBrand(cardType).logoPath.substring(1), cardLogo, R.drawable.ic_card_brand_placeholder);
        }
    }

    /** "MM/YY" or "MM/YYYY" with a month 01-12, not before the current month. */
    public static boolean isValidExpiry(CardFormFragment host, String expiry) {
        boolean valid = false;
        // The year must have 2 or 4 digits, so "1/25" and "12/025" fail.
        if (expiry.matches("(0[1-9]|1[0-2])/(\\d{2}|\\d{4})")) {
            int month = Integer.parseInt(expiry.substring(0, 2));
            int year = Integer.parseInt(expiry.substring(3));
            // "07/29" is read as 2029.
            if (year < 100) {
                year += 2000;
            }
            Calendar now = Calendar.getInstance();
            int thisYear = now.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0. A card stays valid through its whole expiry month.
            valid = year > thisYear || (year == thisYear && month >= now.get(Calendar.MONTH) + 1);
        }
        // A valid date leaves expiryMessage as it was. validateCard uses the stored expiryValid,
        // not this method.
        if (!valid) {
            host.expiryMessage = "Card has expired or the date is invalid";
        }
        return valid;
    }

    /** A field error was cleared by an edit: the checkout re-checks the form when validation is on. */
    public void onErrorHidden() {
        if (deviceConfig.isValidationEnabled() && activity != null) {
            activity.showAmount();
        }
    }

    /** True when every field is valid; with showErrors, each invalid field shows its error label. */
    public boolean validateCard(boolean showErrors) {
        cardName = nameInput.getText().toString().trim();
        cardCvv = cvvInput.getText().toString();
        expiry = expiryInput.getText().toString();
        // 12 to 19 digits that pass the Luhn check.
        boolean number = cardNumber.length() >= 12 && cardNumber.length() <= 19 && passesLuhn(cardNumber);
        boolean name = !cardName.isEmpty();
        // AMEX needs 4 digits. Every other type, including an unknown "", needs 3.
        boolean cvvOk = cardCvv.matches(cardType.equals("AMEX") ? "\\d{4}" : "\\d{3}");
        if (showErrors) {
            showError(numberErrorView, !number, "Enter a valid card number");
            showError(nameErrorView, !name, "Enter the name on the card");
            showError(expiryErrorView, !expiryValid, expiryMessage);
            showError(cvvErrorView, !cvvOk, "Enter a valid CVV");
        }
        return number && name && expiryValid && cvvOk;
    }

    private static void showError(TextView view, boolean show, String message) {
        // Only shows errors; a valid field's label is left as it is.
        if (show) {
            view.setText(message);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * From the rightmost digit, every second digit is doubled, and 9 is taken off results over 9
     * (8 gives 16, which counts as 7). "79927398713" sums to 70 and passes.
     */
    private static boolean passesLuhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }
}
