package app.payment.config;

import android.content.Context;
import android.content.SharedPreferences;

import codec.GaloisField;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * One class in three roles, picked by the constructor:
 * - preferences (kind 19): the kit's pwe_* SharedPreferences file and one Editor on it. store,
 *   preferences and prefs are the same SharedPreferences; payload and editor the same Editor.
 * - zip entry (kind 20): a native library entry found in an APK (zipFile, entry).
 * - polynomial (kind 0): a polynomial over a GaloisField; store is the field, payload the
 *   coefficients, highest degree first, without leading zeros.
 */
public class DeviceConfig {
    public static final String PREFS_FILE = "pwe_preferences";

    public final int kind;
    public Object store;
    public Object payload;
    public Object preferences;
    public Object prefs;
    public Object editor;
    public ZipFile zipFile;
    public ZipEntry entry;

    public DeviceConfig(int kind) {
        this.kind = kind;
    }

    public DeviceConfig(Context context, int kind) {
        this.kind = kind;
        // The application context gives the same pwe_preferences file whichever Context is passed.
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        store = preferences = prefs = sp;
        // One Editor serves every setter.
        payload = editor = sp.edit();
    }

    public DeviceConfig(GaloisField field, int[] coefficients) {
        this.kind = 0;
        // An empty array is rejected. The zero polynomial is {0}.
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        int first = 0;
        // Stops at the last element, so {0,0,3,1} becomes {3,1} and {0,0} becomes {0}.
        while (first < coefficients.length - 1 && coefficients[first] == 0) {
            first++;
        }
        int[] trimmed = new int[coefficients.length - first];
        System.arraycopy(coefficients, first, trimmed, 0, trimmed.length);
        store = field;
        payload = trimmed;
    }

    // ---- preferences role ----
    private SharedPreferences sp() {
        return (SharedPreferences) store;
    }

    /** "TV" or "NORMAL", as the checkout stored it from the payment details. */
    public String getDeviceType() {
        return sp().getString("pwe_device_type", "NORMAL");
    }

    public String deviceType() {
        return getDeviceType();
    }

    public String getAccessKey() {
        return sp().getString("pwe_access_key", "");
    }

    public String getCustomerId() {
        return sp().getString("pwe_customer_id", "");
    }

    /** The discount code applied to this transaction ("" if none). */
    public String getSelectedCoupon() {
        return sp().getString("pwe_applied_coupon_code", "");
    }

    public boolean isValidationEnabled() {
        return sp().getBoolean("pwe_is_card_validation_enabled", false);
    }

    public boolean autoProceed() {
        return sp().getBoolean("pwe_auto_proceed_net_banking", false);
    }

    public boolean isSavedCardEnabled() {
        return sp().getBoolean("pwe_is_saved_card_enabled", false);
    }

    /** Stores the payment option chosen by the user (its code). */
    public void setSelectedPaymentOption(String optionCode) {
        ((SharedPreferences.Editor) payload).putString("pwe_selected_payment_option", optionCode).commit();
    }

    /** The payment option (screen) to open: the code last stored by setSelectedPaymentOption. */
    public String getSelectedPaymentOption() {
        return sp().getString("pwe_selected_payment_option", "");
    }

    // ---- polynomial role ----
    private int[] coefficients() {
        return (int[]) payload;
    }

    public int degree() {
        return coefficients().length - 1;
    }

    public boolean isZero() {
        // Checking only c[0] works because trimming leaves a leading 0 only in {0}.
        return coefficients()[0] == 0;
    }

    /** The coefficient of x^degree. */
    public int coefficient(int degree) {
        int[] c = coefficients();
        // Index from the end: for {3,1}, coefficient(0) is 1 and coefficient(1) is 3.
        return c[c.length - 1 - degree];
    }

    public int evaluateAt(int a) {
        int[] c = coefficients();
        GaloisField field = (GaloisField) store;
        if (a == 0) {
            return coefficient(0);
        }
        // Addition is XOR, so p(1) is the XOR of all coefficients.
        if (a == 1) {
            int sum = 0;
            for (int v : c) {
                sum ^= v;
            }
            return sum;
        }
        // Horner's rule, highest degree first.
        int result = c[0];
        for (int i = 1; i < c.length; i++) {
            result = field.multiply(a, result) ^ c[i];
        }
        return result;
    }

    public DeviceConfig addOrSubtract(DeviceConfig other) {
        // Fields are compared by identity, not equals.
        if (store != other.store) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        if (isZero()) {
            // Returns the operand itself, not a copy.
            return other;
        }
        if (other.isZero()) {
            return this;
        }
        int[] smaller = coefficients();
        int[] larger = other.coefficients();
        if (smaller.length > larger.length) {
            int[] t = smaller;
            smaller = larger;
            larger = t;
        }
        int[] sum = new int[larger.length];
        int diff = larger.length - smaller.length;
        // The lower ends align. {1,2,3}+{4,5} gives {1,2^4,3^5} = {1,6,6}. Equal inputs trim to
        // {0}.
        System.arraycopy(larger, 0, sum, 0, diff);
        for (int i = diff; i < larger.length; i++) {
            sum[i] = smaller[i - diff] ^ larger[i];
        }
        return new DeviceConfig((GaloisField) store, sum);
    }

    public DeviceConfig scaled(int scalar) {
        GaloisField field = (GaloisField) store;
        if (scalar == 0) {
            return field.zero;
        }
        if (scalar == 1) {
            // Returns this, not a copy.
            return this;
        }
        int[] c = coefficients();
        int[] product = new int[c.length];
        for (int i = 0; i < c.length; i++) {
            product[i] = field.multiply(c[i], scalar);
        }
        return new DeviceConfig(field, product);
    }

    @Override
    public String toString() {
        return store instanceof GaloisField ? java.util.Arrays.toString(coefficients()) : super.toString();
    }
}
