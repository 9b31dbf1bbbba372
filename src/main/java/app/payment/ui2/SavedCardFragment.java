package app.payment.ui2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.easebuzz.payment.kit.PWECouponsActivity;
import com.easebuzz.payment.kit.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.payment.config.DeviceConfig;
import app.payment.model.SavedCardItem;
import app.payment.ui.SavedCardAdapter;
import app.payment.util.AndroidUtils;
import payment2.ActionCallback;

/**
 * The customer's saved cards (pwe_saved_cards): the first card is the default selection, the
 * selected row asks for its CVV, and a row's delete icon asks for confirmation before the server
 * deletes it. The selected card's id, token, type and CVV are kept here for the payment.
 */
public class SavedCardFragment extends Fragment {
    public PWECouponsActivity activity;
    public CouponHelper urlConfig;
    public DeviceConfig deviceConfig;
    public DeviceConfig preferences;
    public SavedCardFragment parentScreen;
    /**
     * Holds SavedCardItem objects, cast back when read.
     */
    public ArrayList savedCards = new ArrayList();
    public SavedCardAdapter savedCardAdapter;
    public String selectedCardId = "";
    public String selectedCardToken = "";
    public String selectedCardType = "";
    public String selectedCvv = "";
    /**
     * -1 means no card is selected.
     */
    public int selectedPosition = -1;

    public SavedCardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.c_saved_cards, container, false);
        if (getActivity() instanceof PWECouponsActivity) {
            activity = (PWECouponsActivity) getActivity();
        }
        // deviceConfig and preferences are one and the same object.
        deviceConfig = preferences = new DeviceConfig(getActivity(), 19);
        urlConfig = new CouponHelper(getActivity());
        // parentScreen always refers to this fragment itself.
        parentScreen = this;
        try {
            // A missing entry reads as "[]": no cards, no error message.
            JSONArray cards = new JSONArray(((SharedPreferences) deviceConfig.store).getString("pwe_saved_cards", "[]"));
            for (int i = 0; i < cards.length(); i++) {
                JSONObject json = cards.getJSONObject(i);
                SavedCardItem card = new SavedCardItem();
                card.id = json.getInt("id");
                card.token = json.getString("token");
                card.cardType = json.getString("card_type");
                card.title = json.getString("title");
                savedCards.add(card);
            }
        } catch (Exception e) {
            // A card lacking id, token, card_type or title ends the loop. Cards read before it
            // stay listed, and the message is shown.
            urlConfig.showMessage("Unable to load saved cards");
        }
        // selectedPosition is static, shared by every adapter. It is reset here so an earlier
        // screen's pick does not carry over.
        SavedCardAdapter.selectedPosition = -1;
        savedCardAdapter = new SavedCardAdapter(getActivity(), R.layout.item_saved_card, savedCards);
        savedCardAdapter.activity = getActivity();
        savedCardAdapter.cards = savedCards;
        savedCardAdapter.imageLoader = urlConfig;
        savedCardAdapter.controller = new ActionCallback(this, 21);
        savedCardAdapter.prefs = deviceConfig;
        savedCardAdapter.helper = new AndroidUtils(21);
        ((ListView) rootView.findViewById(R.id.saved_card_list)).setAdapter(savedCardAdapter);
        // With no cards there is no default selection, and selectedPosition stays -1.
        if (!savedCards.isEmpty()) {
            savedCardAdapter.setDefaultCard(((SavedCardItem) savedCards.get(0)).id);
        }
        return rootView;
    }

    /** A card the user picked (not the default selection): its CVV field takes the focus. */
    public void onSavedCardSelected() {
        // Runs after the adapter has made the picked row its selectedView.
        getView().post(() -> savedCardAdapter.selectedView.findViewById(R.id.saved_card_cvv_input).requestFocus());
    }
}
