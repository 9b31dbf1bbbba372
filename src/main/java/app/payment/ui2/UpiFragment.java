package app.payment.ui2;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import clientRequestsApi.RetroAPI;

import com.easebuzz.payment.kit.PWECouponsActivity;
import com.easebuzz.payment.kit.R;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.payment.config.DeviceConfig;
import app.payment.model.NetBankItem;
import app.payment.ui.UpiAppAdapter;
import app.payment.util.AndroidUtils;
import listeners.SelectionListener;
import retrofit2.Call;

/**
 * UPI payment screen: pay through an installed UPI app (intent), a UPI ID (collect request) or a QR
 * code; after the initiate request the payment status is polled until it is final or cancelled.
 * "upiview" is the plain form used when no UPI app is installed: only the UPI ID entry and the QR.
 */
public class UpiFragment extends Fragment implements SelectionListener {
    /**
     * The handle has 2 to 256 letters, digits, dots, hyphens or underscores, then @, then a
     * provider that starts with a letter and has 1 to 63 more letters or digits. For example,
     * name.99@okbank matches, while a@okbank (one-character handle) and name@9bank (provider
     * starts with a digit) do not.
     */
    private static final Pattern UPI_ID = Pattern.compile("^[a-zA-Z0-9.\\-_]{2,256}@[a-zA-Z][a-zA-Z0-9]{1,63}$");
    /** Delay before each status check, in milliseconds. */
    public static long statusCheckDelay = 5000;
    /**
     * These are static, so every UpiFragment instance shares them. submitUpiPayment sets all four
     * back to 0 at the start of each payment.
     */
    public static int cancelFailureCount, statusFailureCount, cancelErrorCount, statusErrorCount;

    public PWECouponsActivity activity;
    public PWECouponsActivity paymentHelper;
    public CouponHelper toastHelper;
    public DeviceConfig deviceInfo;
    public AndroidUtils androidUtils = new AndroidUtils(0);
    public UpiAppAdapter appAdapter;
    public ActivityResultLauncher<Intent> upiLauncher;
    /**
     * Only this class writes the private active flag. handleInitiateResponse sets it true after a
     * successful reply, and stopStatusPolling sets it false.
     */
    public final UpiSession upiSession = new UpiSession();
    public Call<String> collectRequest;
    public Timer statusTimer;
    public AlertDialog waitingDialog;
    public TextView waitingText;
    public View cancelButton;
    public ImageView qrImage;
    public TextView upiStatusText;
    public View qrOptionView, upiIdOptionView, upiIdContainer;
    public EditText upiViewInput, upiIdInput;
    public String viewType = "upiview";
    public String selectedOption = "";
    public String upiId = "";
    public String selectedAppId = "";
    public String selectedAppPackage = "";
    public int selectedAppIndex = -1;
    public boolean appSelected, activityResultReceived, statusCheckScheduled, paymentCancelled;
    public boolean submitEnabled = true, cancelEnabled, focusLocked;

    /** The payment in progress: active from a successful initiate until its result, cancel or stop. */
    public static final class UpiSession {
        private boolean active;

        public boolean isActive() {
            return active;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate because an ActivityResultLauncher must be registered before the
        // fragment starts. The result of the app launched in handleInitiateResponse goes to
        // UpiNetworkCallback kind 0.
        upiLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new UpiNetworkCallback(this, 0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pwe_fragment_upi, container, false);
        // Both fields hold the same host. The host must be a PWECouponsActivity, or this cast
        // throws ClassCastException.
        activity = paymentHelper = (PWECouponsActivity) getActivity();
        toastHelper = new CouponHelper(getActivity());
        deviceInfo = new DeviceConfig(getActivity(), 19);
        upiStatusText = root.findViewById(R.id.upi_status_text);
        upiIdOptionView = root.findViewById(R.id.upi_id_option);
        upiIdContainer = root.findViewById(R.id.upi_id_container);
        upiIdInput = root.findViewById(R.id.upi_id_input);
        upiViewInput = root.findViewById(R.id.upi_view_input);
        qrOptionView = root.findViewById(R.id.upi_qr_option);
        Button payButton = root.findViewById(R.id.upi_pay_button);
        // The click kinds tell UpiOptionClickListener which control fired: 3 is the UPI ID option,
        // 0 the QR option and 2 the pay button. The dialog's cancel button uses kind 1.
        upiIdOptionView.setOnClickListener(new UpiOptionClickListener(this, 3));
        upiIdOptionView.setOnFocusChangeListener(new UpiFocusListener(this, 0));
        upiIdInput.setOnFocusChangeListener(new UpiFocusListener(this, 1));
        upiViewInput.setOnFocusChangeListener(new UpiFocusListener(this, 3));
        qrOptionView.setOnClickListener(new UpiOptionClickListener(this, 0));
        qrOptionView.setOnFocusChangeListener(new UpiFocusListener(this, 4));
        payButton.setOnClickListener(new UpiOptionClickListener(this, 2));
        ArrayList<NetBankItem> apps = findUpiApps();
        appAdapter = new UpiAppAdapter(getActivity(), apps, this);
        appAdapter.paymentSheet = new UpiNetworkCallback(this, 0);
        ((GridView) root.findViewById(R.id.upi_app_grid)).setAdapter(appAdapter);
        // With no app, the plain form preselects UPI_ID and reads upiViewInput. With apps,
        // selectedOption is left unchanged (empty on first creation), so pressing pay before
        // choosing shows the select-an-option message.
        if (apps.isEmpty()) {
            viewType = "upiview";
            selectedOption = "UPI_ID";
            root.findViewById(R.id.upi_app_section).setVisibility(View.GONE);
            upiIdOptionView.setVisibility(View.GONE);
            upiIdInput.setVisibility(View.GONE);
        } else {
            viewType = "upiappview";
            upiViewInput.setVisibility(View.GONE);
            upiIdContainer.setVisibility(View.GONE);
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the UPI app: check the status at once instead of waiting for the next check.
        if (activityResultReceived && upiSession.isActive()) {
            activityResultReceived = false;
            new BackgroundTask(this, 2).execute();
        }
    }

    @Override
    public void onDestroy() {
        // Ends the session and cancels the Timer, so no status check starts for a destroyed
        // fragment.
        stopStatusPolling();
        super.onDestroy();
    }

    @Override
    public String getDeviceType() {
        return deviceInfo.getDeviceType();
    }

    /** The installed apps that open a upi:// payment link. */
    private ArrayList<NetBankItem> findUpiApps() {
        PackageManager pm = requireActivity().getPackageManager();
        ArrayList<NetBankItem> apps = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), 0)) {
            NetBankItem app = new NetBankItem();
            // id and packageName are both the package name, so an app picked by id also names the
            // package the intent targets.
            app.id = app.packageName = info.activityInfo.packageName;
            app.name = String.valueOf(info.loadLabel(pm));
            // No server logo for an installed app: the cell keeps the placeholder and shows the name.
            app.logoPath = "";
            app.showName = true;
            apps.add(app);
        }
        return apps;
    }

    /** Flags: intent (app grid), UPI ID option, QR option, UPI ID input shown. */
    public void updateOptionViews(boolean intent, boolean upiIdOption, boolean qr, boolean upiIdInputShown) {
        upiIdOptionView.setBackground(getResources().getDrawable(upiIdOption ? R.drawable.bg_item_selected : R.drawable.bg_item_unselected));
        qrOptionView.setBackground(getResources().getDrawable(qr ? R.drawable.bg_item_selected : R.drawable.bg_item_unselected));
        // Leaving the intent option drops the app pick: appSelected, the adapter's selectedId and
        // its highlighted cell are all cleared.
        if (!intent) {
            appSelected = false;
            appAdapter.selectedId = "";
            if (appAdapter.selectedView != null) {
                appAdapter.selectedView.setBackground(getResources().getDrawable(R.drawable.bg_item_unselected));
                appAdapter.selectedView = null;
            }
        }
        // In upiview the container stays visible whatever the flag says. Example: (false, true,
        // false, true) in upiappview highlights the UPI ID option, clears any app pick and shows
        // an enabled input.
        upiIdContainer.setVisibility(upiIdInputShown || viewType.equals("upiview") ? View.VISIBLE : View.GONE);
        if (!viewType.equals("upiview")) {
            upiIdInput.setVisibility(upiIdInputShown ? View.VISIBLE : View.GONE);
            upiIdInput.setEnabled(upiIdInputShown);
        }
    }

    private void showStatus(String message) {
        upiStatusText.setText(message);
        upiStatusText.setEnabled(true);
        upiStatusText.setVisibility(View.VISIBLE);
    }

    /** Checks that the chosen option can be paid: an app picked, or a well-formed UPI ID typed in input. */
    public static boolean isValidUpiInput(UpiFragment fragment, EditText input) {
        // Static and given the input to read, so the caller chooses upiIdInput or upiViewInput.
        // Each failing case writes its reason to upiStatusText before returning false.
        switch (fragment.selectedOption) {
            case "UPI_QR":
                return true;
            case "UPI_INTENT":
                if (fragment.appSelected) {
                    return true;
                }
                fragment.showStatus("Please select a UPI app.");
                return false;
            case "UPI_ID":
                // Only this case stores upiId, and it stores the trimmed text: "  me@okbank " is
                // checked and saved as me@okbank. Empty text gets the enter message, and any other
                // mismatch gets the valid message.
                String id = input.getText().toString().trim();
                if (UPI_ID.matcher(id).matches()) {
                    fragment.upiId = id;
                    return true;
                }
                fragment.showStatus(id.isEmpty() ? "Please enter your UPI ID." : "Please enter a valid UPI ID.");
                return false;
            default:
                fragment.showStatus("Please select a UPI payment option.");
                return false;
        }
    }

    private RetroAPI api() {
        return CouponHelper.api(toastHelper.getBaseUrl());
    }

    private Map<String, String> params() {
        // Each call builds a fresh map that holds only access_key. submitUpiPayment adds its own
        // fields, while the status and cancel requests send the map as it is.
        Map<String, String> params = new HashMap<>();
        params.put("access_key", deviceInfo.getAccessKey());
        return params;
    }

    private void showWaitingDialog(String message, boolean cancellable) {
        // The dialog is built once and reused, and later calls only change its text and its cancel
        // button. setCancelable(false) stops back presses and outside touches from closing it.
        if (waitingDialog == null) {
            View view = getLayoutInflater().inflate(R.layout.pwe_dialog_upi_waiting, null);
            waitingText = view.findViewById(R.id.upi_waiting_text);
            qrImage = view.findViewById(R.id.upi_qr_image);
            cancelButton = view.findViewById(R.id.upi_cancel_button);
            cancelButton.setOnClickListener(new UpiOptionClickListener(this, 1));
            waitingDialog = new AlertDialog.Builder(getActivity()).setView(view).setCancelable(false).create();
            waitingDialog.setOnDismissListener(new OtpDialogDismissListener(this));
        }
        waitingText.setText(message);
        // Every show hides the QR. Only the UPI_QR branch of handleInitiateResponse makes it
        // visible, after this call.
        qrImage.setVisibility(View.GONE);
        cancelButton.setVisibility(cancellable ? View.VISIBLE : View.GONE);
        waitingDialog.show();
    }

    public void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    /** Sends the initiate request for the chosen option; each payment starts its failure counts at 0. */
    public void submitUpiPayment() {
        // The counts and flags are reset before the request goes out, so every payment starts
        // clean.
        cancelFailureCount = statusFailureCount = cancelErrorCount = statusErrorCount = 0;
        paymentCancelled = false;
        statusCheckScheduled = false;
        focusLocked = true;
        Map<String, String> params = params();
        params.put("payment_mode", selectedOption);
        // Fields that do not apply to the chosen option are sent as empty strings rather than left
        // out.
        params.put("upi_id", selectedOption.equals("UPI_ID") ? upiId : "");
        params.put("app_package", selectedOption.equals("UPI_INTENT") ? selectedAppPackage : "");
        showWaitingDialog("Please wait...", false);
        // collectRequest holds the latest call, and runInBackground replaces it with each status
        // request.
        collectRequest = api().initiateUpiPayment(params);
        collectRequest.enqueue(new UpiNetworkCallback(this, 1));
    }

    /** The initiate reply: launch the app, show the QR or wait for the collect request's approval. */
    public static void handleInitiateResponse(UpiFragment fragment, String body) throws Exception {
        // A reply that is not JSON, or that lacks status, throws out of this method to its caller.
        JSONObject reply = new JSONObject(body);
        if (!reply.getBoolean("status")) {
            fragment.dismissWaitingDialog();
            fragment.focusLocked = false;
            fragment.showStatus(reply.optString("msg_desc", "Payment could not be started."));
            return;
        }
        // The session becomes active before the switch, so every option, including the
        // collect-request default, goes on to the polling below.
        fragment.upiSession.active = true;
        fragment.cancelEnabled = true;
        switch (fragment.selectedOption) {
            case "UPI_INTENT":
                fragment.showWaitingDialog("Complete the payment in the UPI app.", true);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(reply.getString("intent_url")));
                // setPackage sends intent_url only to the picked app instead of letting the system
                // choose one.
                intent.setPackage(fragment.selectedAppPackage);
                fragment.upiLauncher.launch(intent);
                break;
            case "UPI_QR":
                fragment.showWaitingDialog("Scan the QR code with any UPI app to pay.", true);
                // qr_link is encoded as a 400 by 400 pixel QR bitmap.
                fragment.qrImage.setImageBitmap(new BarcodeEncoder().encodeBitmap(reply.getString("qr_link"), BarcodeFormat.QR_CODE, 400, 400));
                fragment.qrImage.setVisibility(View.VISIBLE);
                break;
            default:
                fragment.showWaitingDialog("A payment request was sent to " + fragment.upiId + ". Approve it in your UPI app.", true);
        }
        fragment.statusCheckScheduled = true;
        fragment.scheduleStatusCheck();
    }

    /** Queues the next status check while the payment is in progress. */
    public void scheduleStatusCheck() {
        if (!upiSession.isActive()) {
            statusCheckScheduled = false;
            return;
        }
        // Cancelling the old Timer keeps at most one check pending. Timer runs the task on its own
        // thread after statusCheckDelay, 5000 ms unless changed.
        if (statusTimer != null) {
            statusTimer.cancel();
        }
        statusTimer = new Timer();
        statusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                statusCheckScheduled = false;
                // The session is checked again because stopStatusPolling may have run during the
                // wait.
                if (upiSession.isActive()) {
                    new BackgroundTask(UpiFragment.this, 2).execute();
                }
            }
        }, statusCheckDelay);
    }

    /** BackgroundTask kind 2: the status request. */
    public void runInBackground() {
        collectRequest = api().checkUpiStatus(params());
        // Reuses collectRequest, and the reply goes to UpiNetworkCallback kind 3.
        collectRequest.enqueue(new UpiNetworkCallback(this, 3));
    }

    public void stopStatusPolling() {
        // Clearing active first means a timer task that still runs, and onResume, both skip their
        // check.
        upiSession.active = false;
        cancelEnabled = false;
        focusLocked = false;
        if (statusTimer != null) {
            statusTimer.cancel();
        }
        dismissWaitingDialog();
    }

    /** The cancel button: asks the checkout to confirm; "Yes" comes back as cancelTransaction. */
    public void cancelPayment() {
        // Only opens the checkout's confirm dialog. Nothing is sent to the server here.
        activity.showConfirmDialog("Cancel Transaction", "Do you want to cancel this transaction?", "", 3, "CANCEL_UPI_TRANSACTION", "", -1);
    }

    /** Confirmed cancel: tells the server to drop the UPI payment. */
    public void cancelTransaction() {
        // Stays true while upi/cancel is in flight. handleCancelResponse sets it back to false
        // when the server refuses.
        paymentCancelled = true;
        activity.showLoader();
        api().cancelUpiPayment(params()).enqueue(new UpiNetworkCallback(this, 2));
    }

    public static void handleCancelResponse(UpiFragment fragment, String body) throws Exception {
        JSONObject reply = new JSONObject(body);
        // Only a true status ends the checkout, with the raw reply as the result. Otherwise the
        // session stays active.
        if (reply.getBoolean("status")) {
            fragment.stopStatusPolling();
            fragment.activity.finishWithResult(0, "user_cancelled", body);
        } else {
            fragment.paymentCancelled = false;
            fragment.toastHelper.showToast(reply.optString("msg_desc", "Please try again"));
        }
    }
}
