/*
 * Handles taps on a saved card row. Selecting first hides the keyboard. On a NORMAL device, if a
 * different row is tapped, it makes that card the default, writes false to the stored
 * default-selected flag, and highlights the row through SavedCardAdapter.selectCard. Deleting
 * reads the card at position and asks the SavedCardFragment's activity to show a confirmation
 * dialog that carries the card id and row position. The selection test reads the static
 * SavedCardAdapter.selectedPosition, so it sees whatever any adapter instance last selected.
 */
package app.payment.ui;

import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import payment2.ActionCallback;
import app.payment.model.SavedCardItem;
import app.payment.ui2.SavedCardFragment;
import app.payment.util.AndroidUtils;

// kind 0 selects the saved card row, any other kind asks to delete it.
public final class CardActionListener implements View.OnClickListener {
    public final int kind;
    public final SavedCardAdapter adapter;
    public final int position;

    public CardActionListener(SavedCardAdapter adapter, int position, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                SavedCardAdapter adapter = this.adapter;
                AndroidUtils utils = adapter.helper;
                FragmentActivity activity = adapter.activity;
                utils.getClass();
                AndroidUtils.hideKeyboard(activity);
                // Devices of any other type only get the keyboard hidden.
                if (adapter.prefs.getDeviceType().equals("NORMAL")) {
                    int selected = SavedCardAdapter.selectedPosition;
                    int position = this.position;
                    // Tapping the row that is already selected does nothing more, so its typed CVV
                    // stays as it is.
                    if (selected != position) {
                        // setDefaultCard calls notifyDataSetChanged. When SavedCardAdapter.getView
                        // later binds the row whose id equals the new default, it writes the flag
                        // back to true and selects that row.
                        adapter.setDefaultCard(((SavedCardItem) adapter.cards.get(position)).id);
                        // Requires controller.target to be a SavedCardFragment whose
                        // deviceConfig.editor is a SharedPreferences.Editor.
                        SharedPreferences.Editor editor = (SharedPreferences.Editor) ((SavedCardFragment) adapter.controller.target).deviceConfig.editor;
                        editor.putBoolean("pwe_default_selected_saved_card_flag", false);
                        editor.commit();
                        adapter.selectCard(position, view);
                    }
                }
                break;
            }
            default: {
                SavedCardAdapter adapter = this.adapter;
                ActionCallback callback = adapter.controller;
                SavedCardItem card = (SavedCardItem) adapter.cards.get(this.position);
                callback.getClass();
                // The numeric card id is passed to the dialog as text, together with the row
                // position, under the DELETED_SAVE_CARD tag.
                String cardId = Integer.toString(card.id);
                SavedCardFragment fragment = (SavedCardFragment) callback.target;
                // The dialog is shown without waiting for an answer; "Yes" sends the delete, and
                // its reply (SavedCardCallback) moves the default to the first remaining card.
                fragment.activity.showConfirmDialog("Delete Card", "Do you really want to remove card?", "", 0, "DELETED_SAVE_CARD", cardId, this.position);
                break;
            }
        }
    }
}
