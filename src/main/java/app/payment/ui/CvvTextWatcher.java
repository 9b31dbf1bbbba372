/*
 * Keeps a saved card's CVV in step with its input field. After each edit it stores the text on the
 * SavedCardItem at position and copies that card's id, type and CVV into the SavedCardFragment
 * reached through controller.target. Once the text is non-empty, it hides the error label of the
 * adapter's selected row. SavedCardAdapter.getView attaches one watcher per row and replaces it
 * when the row is rebound.
 */
package app.payment.ui;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;

import payment2.ActionCallback;
import app.payment.model.SavedCardItem;
import app.payment.ui2.SavedCardFragment;

public final class CvvTextWatcher implements TextWatcher {
    public final SavedCardAdapter adapter;
    public final int position;

    public CvvTextWatcher(SavedCardAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        SavedCardAdapter adapter = this.adapter;
        ArrayList cards = adapter.cards;
        int position = this.position;
        ((SavedCardItem) cards.get(position)).cvv = editable.toString();
        ActionCallback callback = adapter.controller;
        SavedCardItem card = (SavedCardItem) adapter.cards.get(position);
        // Requires controller.target to be a SavedCardFragment. Any edit, including the clearing
        // done by SavedCardAdapter.resetCard, points the fragment at this watcher's card.
        SavedCardFragment fragment = (SavedCardFragment) callback.target;
        fragment.selectedCardId = Integer.toString(card.id);
        fragment.selectedCardType = card.cardType;
        fragment.selectedCvv = card.cvv;
        // Emptying the field does not show the error again; only non-empty text hides it.
        if (!editable.toString().isEmpty()) {
            // The error is hidden on adapter.selectedView, the currently selected row, which may
            // differ from this watcher's row.
            SavedCardAdapter.setErrorText(adapter.selectedView, "", false);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }
}
