package app.payment.ui2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import app.payment.config.DeviceConfig;
import app.payment.model.BankItem2;
import app.payment.model.CardBrand;

import clientRequestsApi.RetroAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import payment.KeyboardDismissTouchListener;
import payment.PlainTextConverterFactory;

import retrofit2.Retrofit;

/**
 * The kit's shared UI and network helper: cached image loading, keyboard, list sizing, TV
 * styling, toasts, the payment server's base URL and the HTTP client.
 * The base URL is one setting: the system property {@value #BASE_URL_PROPERTY}.
 */
public class CouponHelper {
    public static final String BASE_URL_PROPERTY = "pwe.base_url";
    /**
     * Created once, on first use, inside the synchronized getCallFactory.
     */
    private static OkHttpClient httpClient;

    public final Context context;

    public CouponHelper(Context context) {
        this.context = context;
    }

    /** Shows placeholderRes, then the image at url: from cacheDir/pweImages if cached, else downloaded. */
    public void loadImage(String url, ImageView view, int placeholderRes) {
        // The placeholder goes first, so an early return never leaves an earlier image in a reused
        // view.
        view.setImageResource(placeholderRes);
        if (url == null || url.isEmpty()) {
            return;
        }
        // The cache key is only the file name, so two URLs ending in "visa.png" share one cached
        // file.
        String fileName = Uri.parse(url).getLastPathSegment();
        if (fileName == null || fileName.isEmpty()) {
            return;
        }
        File cached = new File(new File(context.getCacheDir(), "pweImages"), fileName);
        if (cached.exists()) {
            view.setImageBitmap(BitmapFactory.decodeFile(cached.getAbsolutePath()));
        } else {
            new ImageDownloadTask(context, fileName, view).execute(url);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view or no input service does nothing.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The brand of a card type (as detected or saved) with its logo path; unknown types get the generic card logo. */
    public CardBrand findCardBrand(String cardType) {
        // Spaces and case are ignored: "Master Card" matches "MASTERCARD", and null becomes "".
        String type = cardType == null ? "" : cardType.toUpperCase(Locale.US).replace(" ", "");
        switch (type) {
            case "VISA":
            case "MASTERCARD":
            case "AMEX":
            case "RUPAY":
            case "DINERS":
            case "MAESTRO":
            case "DISCOVER":
                // "VISA" gives "/images/cards/visa.png". The path keeps its leading "/" for
                // imageHost or a slash-trimmed base.
                return new CardBrand(type, "/images/cards/" + type.toLowerCase(Locale.US) + ".png");
            default:
                return new CardBrand("CARD", "/images/cards/card.png");
        }
    }

    /**
     * Banks of one payment type ("Debit Card", "Net Banking") from pwe_bank_list
     * ([{bank_code, bank_name, bank_logo, type}]); excludeCode leaves one bank out ("NA": none).
     */
    public ArrayList<BankItem2> getBankList(String type, String excludeCode) {
        ArrayList<BankItem2> banks = new ArrayList<>();
        SharedPreferences prefs = (SharedPreferences) new DeviceConfig(context, 19).store;
        try {
            // A missing list gives none. A malformed entry stops the loop; banks read before it
            // are kept.
            JSONArray array = new JSONArray(prefs.getString("pwe_bank_list", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject bank = array.getJSONObject(i);
                String code = bank.getString("bank_code");
                // The type match is exact and case-sensitive. "NA" excludes a bank only if one has
                // that code.
                if (type.equals(bank.optString("type")) && !code.equals(excludeCode)) {
                    banks.add(new BankItem2(code, bank.getString("bank_name"), bank.optString("bank_logo", "")));
                }
            }
        } catch (JSONException e) {
            showMessage("Unable to load banks");
        }
        return banks;
    }

    /** A double tap on the field drops its selection and keeps the keyboard hidden. */
    public void configureEditText(EditText editText) {
        KeyboardDismissTouchListener listener = new KeyboardDismissTouchListener();
        listener.editText = editText;
        listener.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.setOnTouchListener(listener);
    }

    /** Sizes a list inside a scrolling screen to the total height of its rows (call after setAdapter). */
    public static void adjustListView(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Before layout the width is 0, so rows are measured unconstrained and text wraps as on
        // one wide line.
        int width = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int total = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row is built anew, so the cost grows with the row count.
            View row = adapter.getView(i, null, listView);
            row.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // A list not yet attached has no params.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        // n rows have n-1 dividers: 4 rows of 100 with divider 2 give 406.
        params.height = total + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static void configureListView(ListView listView) {
        adjustListView(listView);
    }

    /** TV: the button takes D-pad focus. */
    public static void configureButton(Button button) {
        button.setFocusable(true);
        button.setFocusableInTouchMode(true);
    }

    public void styleTvButton(Button button) {
        configureButton(button);
    }

    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String message) {
        showMessage(message);
    }

    /** The payment server's base URL (ends with "/"), from the system property pwe.base_url. */
    public String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY);
        if (url == null || url.isEmpty()) {
            // No default exists; requests fail here, not against an empty host.
            throw new IllegalStateException("The payment server's base URL is not set: system property " + BASE_URL_PROPERTY);
        }
        // Retrofit accepts only a base URL ending in "/", so one is added when missing.
        return url.endsWith("/") ? url : url + "/";
    }

    /** The host that image paths (they begin with "/") are appended to: the base URL without its last "/". */
    public static String imageHost() {
        // Unlike getBaseUrl, an unset property gives "", not an exception.
        String url = System.getProperty(BASE_URL_PROPERTY, "");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** The one HTTP client the kit's requests share. */
    public static synchronized Call.Factory getCallFactory() {
        if (httpClient == null) {
            // Connect, read and write each time out after 60 seconds.
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    /** The payment server's requests at baseUrl, with plain-text replies, on the shared client. */
    public static RetroAPI api(String baseUrl) {
        // A new Retrofit each call, but all share one client and its connections.
        return new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(new PlainTextConverterFactory())
                .callFactory(getCallFactory()).build().create(RetroAPI.class);
    }

    public Call.Factory createHttpClient() {
        return getCallFactory();
    }

    public Call.Factory getHttpClient() {
        return getCallFactory();
    }
}
