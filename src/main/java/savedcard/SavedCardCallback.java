/*
 * Handles the server's reply to deleting the saved card at index in the fragment's savedCards,
 * hiding the loader first on every path. On status true the item leaves savedCards, entries with
 * the same id leave the stored pwe_saved_cards JSON, the selection is reset and the first
 * remaining card becomes the default. The reply's message is shown whatever the status; any
 * exception on the way shows the generic retry message instead.
 */
package savedcard;

import android.content.SharedPreferences;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import app.payment.model.SavedCardItem;
import app.payment.ui.SavedCardAdapter;
import app.payment.ui2.SavedCardFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reply of the delete-saved-card request: the card at index leaves the list and pwe_saved_cards
 * once the server confirms; the loader shown before the request is hidden either way.
 */
public final class SavedCardCallback implements Callback<String> {
    public final SavedCardFragment fragment;
    public final int index;

    public SavedCardCallback(SavedCardFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public final void onResponse(Call<String> call, Response<String> response) {
        hideLoader();
        try {
            // A body that is null or not JSON, or a reply without status, throws here and lands in
            // the catch below.
            JSONObject reply = new JSONObject(response.body());
            if (reply.getBoolean("status")) {
                SavedCardItem deleted = (SavedCardItem) fragment.savedCards.remove(index);
                // The stored list the screen is built from keeps only what the server keeps.
                SharedPreferences store = (SharedPreferences) fragment.deviceConfig.store;
                JSONArray stored = new JSONArray(store.getString("pwe_saved_cards", "[]"));
                // The loop runs backwards so removing entry i does not shift entries still to be
                // checked; every entry with the matching id is removed, not only the first.
                for (int i = stored.length() - 1; i >= 0; i--) {
                    if (stored.getJSONObject(i).getInt("id") == deleted.id) {
                        stored.remove(i);
                    }
                }
                store.edit().putString("pwe_saved_cards", stored.toString()).apply();
                // selectedPosition is static, so this reset reaches every SavedCardAdapter
                // instance.
                SavedCardAdapter.selectedPosition = -1;
                fragment.savedCardAdapter.selectedView = null;
                fragment.savedCardAdapter.notifyDataSetChanged();
                if (fragment.savedCards.size() > 0) {
                    SavedCardItem firstCard = (SavedCardItem) fragment.savedCards.get(0);
                    fragment.savedCardAdapter.setDefaultCard(firstCard.id);
                    fragment.savedCardAdapter.notifyDataSetChanged();
                }
            }
            fragment.urlConfig.showMessage(reply.optString("message"));
        } catch (Exception e) {
            fragment.urlConfig.showMessage("Unable to delete the card, please try again.");
        }
    }

    @Override
    public final void onFailure(Call<String> call, Throwable t) {
        hideLoader();
        fragment.urlConfig.showMessage("Unable to delete the card, please try again.");
    }

    private void hideLoader() {
        fragment.activity.loader.setVisibility(View.GONE);
        fragment.activity.hideLoader();
    }
}
