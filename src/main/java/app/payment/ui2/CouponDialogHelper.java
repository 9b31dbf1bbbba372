/*
 * Builds and runs the full-screen coupon picker for the payment screen. showCouponDialog inflates
 * the layout, fills a list with coupons read from stored JSON for the current payment mode, and
 * wires up the close and apply buttons. applyCoupon sends the chosen code to the server. State is
 * shared through public fields, so the caller must set activity, uiHelper, deviceConfig,
 * progressDialog and the request fields before these methods run. Listeners and callbacks receive
 * this helper and reach back into its views and fields.
 */
package app.payment.ui2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import payment2.ActionCallback;
import app.payment.config.DeviceConfig;
import app.payment.listeners.SearchTextWatcher;
import app.payment.model.CouponItem;
import app.payment.ui.CouponListAdapter;

import clientRequestsApi.RetroAPI;

import com.easebuzz.payment.kit.R;

import com.easebuzz.payment.kit.PWECouponsActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import payment.PlainTextConverterFactory;

import retrofit2.Retrofit;

public final class CouponDialogHelper {

    public PWECouponsActivity activity;

    /**
     * Request values for applyCoupon, sent in the order apiKey, accessKey, paymentMode, binNumber,
     * bankWalletName, couponCode, txnId, cardId, txnHash; paymentMode also filters the stored
     * coupon list.
     */
    public String bankWalletName, binNumber, paymentMode, txnId, cardId, baseUrl, couponCode, txnHash, accessKey, apiKey;

    public LinearLayout noCouponsLayout;
    public EditText couponEditText;

    public TextView messageView;
    public ImageView checkIcon, crossIcon;

    public Button applyButton;

    public ProgressDialog progressDialog;

    public UiHelper uiHelper;
    public payment.CouponCallback responseCallback;
    public Dialog dialog;

    public DeviceConfig deviceConfig;

    public View couponsLayout;

    public ActionCallback applyCallback;


    /**
     * Reads the activity field as well as the parameter: the TV drawables and disableApplyButton
     * use the field, so both must be set before the call.
     */
    public final void showCouponDialog(PWECouponsActivity activity){
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.coupons, null);
        dialog = new Dialog(activity, R.style.FullScreenDialogTheme);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        couponEditText = view.findViewById(R.id.multiPayEditText);
        couponEditText.setOnFocusChangeListener(new FocusBackgroundListener2(this, 2));
        uiHelper.setupEditText(couponEditText);
        applyButton = view.findViewById(R.id.applyBtn);
        checkIcon = view.findViewById(R.id.check_icon);
        crossIcon = view.findViewById(R.id.cross_icon);
        uiHelper.loadIcon("", checkIcon, R.drawable.default_icon);
        uiHelper.loadIcon("", crossIcon, R.drawable.default_icon);
        if(deviceConfig.deviceType().equals("TV")){
            applyButton.setBackground(this.activity.getResources().getDrawable(R.drawable.roundedit));
        }
        disableApplyButton();
        couponsLayout = view.findViewById(R.id.card_bins);
        ImageView couponCloseBtn = view.findViewById(R.id.ceApply);
        messageView = view.findViewById(R.id.messageView);
        messageView.setVisibility(View.GONE);
        ListView listView = view.findViewById(R.id.couponlist);
        if(deviceConfig.deviceType().equals("TV")){
            listView.setSelector(this.activity.getResources().getDrawable(R.drawable.listselector));
        }
        noCouponsLayout = view.findViewById(R.id.nocoupons);
        noCouponsLayout.setVisibility(View.GONE);
        couponCloseBtn.setOnClickListener(new DialogClickListener(this, 0));
        // Filters the stored coupons by paymentMode; an empty result hides the list and shows the
        // no-coupons layout instead.
        ArrayList<CouponItem> couponItems = loadCoupons(paymentMode);
        if(couponItems.size() > 0){
            noCouponsLayout.setVisibility(View.GONE);
            // The adapter's public fields are assigned after construction; its cardBinController
            // is a CouponCallback bound to this helper, the same callback type that receives the
            // applyCoupon response.
            CouponListAdapter applyaadapter = new CouponListAdapter(activity, R.layout.couponitem, couponItems);
            applyaadapter.activity = activity;
            applyaadapter.coupons = couponItems;
            applyaadapter.prefs = deviceConfig;
            applyaadapter.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            applyaadapter.imageLoader = new UiHelper(activity);
            listView.setAdapter(applyaadapter);
            applyaadapter.cardBinController = new CouponCallback(this);
        }else{
            noCouponsLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        // DialogClickListener is shared with the close button, told apart by type code 1 here and
        // 0 there.
        applyButton.setOnClickListener(new DialogClickListener(this, 1));
        couponEditText.addTextChangedListener(new SearchTextWatcher(this, 2));
        dialog.getWindow().setGravity(Gravity.TOP);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Disables the apply button and greys its text; reads the activity field, which must already
     * be set.
     */
    public final void disableApplyButton() {
        applyButton.setEnabled(false);
        applyButton.setTextColor(activity.getResources().getColor(R.color.lightTextColor));
    }

    /**
     * Shows a non-cancellable warning with the given message; back presses and outside taps do
     * nothing, so the abort button, whose listener receives this AlertDialog, is the only visible
     * control.
     */
    public final void showErrorDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.cl_warningdialog, null);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(false);
        TextView tvMessage = dialogView.findViewById(R.id.errorDialogText);
        Button sureBtn = dialogView.findViewById(R.id.abortBtn);
        Button gotoUpiBtn = dialogView.findViewById(R.id.goToUPIBtn);
        gotoUpiBtn.setVisibility(View.GONE);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        tvMessage.setText(message);
        if(deviceConfig.deviceType().equals("TV")){
            sureBtn.setBackground(activity.getResources().getDrawable(R.drawable.roundedit));
            gotoUpiBtn.setBackground(activity.getResources().getDrawable(R.drawable.roundedit));
        }
        sureBtn.setOnClickListener(new DialogClickListener(1, this, alertDialog));
    }

    /**
     * Returns CouponItems whose code is discount_code and whose amount is description.
     * "savedcardview" matches entries whose payment_mode contains creditcardview or debitcardview;
     * any other mode matches by substring, so paymentMode "upi" matches a payment_mode of
     * "upi,netbanking".
     */
    public final ArrayList<CouponItem> loadCoupons(String paymentMode){
        ArrayList<CouponItem> couponItems = new ArrayList<>();
        String couponDetails = ((SharedPreferences) deviceConfig.prefs).getString("pwe_discount_code_list_details","");
        try{
            JSONArray jsonArray = new JSONArray(couponDetails);
            for(int i=0; i < jsonArray.length(); i++){
                JSONObject json = jsonArray.getJSONObject(i);
                String mode = json.getString("payment_mode");
                if(paymentMode.equals("savedcardview")){
                    if(mode.contains("creditcardview") || mode.contains("debitcardview")){
                        CouponItem couponItem = new CouponItem();
                        // The id and payment_mode reads keep nothing, but getString throws if a
                        // key is missing, which ends the loop and drops that entry and all later
                        // ones.
                        json.getString("id");
                        couponItem.code = json.getString("discount_code");
                        couponItem.amount = json.getString("description");
                        json.getString("payment_mode");
                        couponItems.add(couponItem);
                    }
                }else{
                    if(mode.contains(paymentMode)){
                        CouponItem couponItem = new CouponItem();
                        json.getString("id");
                        couponItem.code = json.getString("discount_code");
                        couponItem.amount = json.getString("description");
                        json.getString("payment_mode");
                        couponItems.add(couponItem);
                    }
                }
            }
        }catch (Exception | Error e){
            // a malformed list keeps the coupons parsed so far
        }
        return couponItems;
    }

    /**
     * Shows the progress dialog, then sends the coupon asynchronously; Retrofit needs baseUrl to
     * end with "/", and the response goes to a CouponCallback on this helper.
     */
    public final void applyCoupon() {
        progressDialog.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(new PlainTextConverterFactory())
                .build();
        RetroAPI retroAPI = retrofit.create(RetroAPI.class);
        retrofit2.Call<String> call = retroAPI.applyCoupon(apiKey, accessKey, paymentMode, binNumber, bankWalletName, couponCode, txnId, cardId, txnHash);
        call.enqueue(new CouponCallback(this));
    }


}
