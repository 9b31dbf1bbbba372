/*
 * Shows saved cards, with one card selected at a time: its row is highlighted and its CVV input is
 * shown, filled from the card's stored cvv. The selection is tracked by the static
 * selectedPosition, shared across instances, and by the instance's selectedView. getView binds the
 * title, the brand logo, the select and delete listeners, the CVV focus handler and a single CVV
 * watcher. It also selects the row whose id equals defaultCardId and sets the stored
 * default-selected flag. CardActionListener changes the default and the selection, and
 * CvvTextWatcher records typed CVVs on the cards and the fragment.
 */
package app.payment.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import payment2.ActionCallback;
import app.payment.config.DeviceConfig;
import app.payment.model.SavedCardItem;
import app.payment.ui2.CouponHelper;
import app.payment.ui2.SavedCardFragment;
import app.payment.util.AndroidUtils;

public final class SavedCardAdapter extends ArrayAdapter {
    // Currently selected row, shared by all instances
    public static int selectedPosition = -1;
    public FragmentActivity activity;
    public ArrayList cards;
    public CouponHelper imageLoader;
    public ActionCallback controller;
    public View selectedView;
    /**
     * Starts at 0, the int default. getView selects the row whose card id equals it.
     */
    public int defaultCardId;
    public DeviceConfig prefs;
    public AndroidUtils helper;

    /**
     * Looks for the error label in the parent of view. Any failure is ignored, such as a null view
     * before the first selection or a parent that is not a LinearLayout. Hiding uses INVISIBLE, so
     * the label keeps its space.
     */
    public static void setErrorText(View view, String message, boolean visible) {
        try {
            TextView errorView = (TextView) ((LinearLayout) view.getParent()).findViewById(2131231461);
            if (visible) {
                errorView.setText(message);
                errorView.setVisibility(View.VISIBLE);
            } else {
                errorView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception | Error e) {}
    }

    /**
     * If the CVV field had text, clearing it fires that row's CvvTextWatcher. The watcher empties
     * the old card's stored cvv and points the fragment at that card.
     */
    public final void resetCard(View view) {
        View cardView = (LinearLayout) view;
        EditText cvvInput = (EditText) cardView.findViewById(2131230938);
        cvvInput.getText().clear();
        cvvInput.setVisibility(View.INVISIBLE);
        cardView.setBackground(activity.getResources().getDrawable(2131165482));
    }

    /**
     * Reads the card at selectedPosition, so selectedPosition must already be set, as selectCard
     * does before calling this.
     */
    public final void activateCard(View view) {
        View cardView = (LinearLayout) view;
        cardView.setBackground(activity.getResources().getDrawable(2131165520));
        EditText cvvInput = (EditText) cardView.findViewById(2131230938);
        cvvInput.setVisibility(View.VISIBLE);
        cvvInput.setText(((SavedCardItem) cards.get(selectedPosition)).cvv);
    }

    /**
     * Order matters: the old row is reset before the new one is activated. The new card's watcher
     * then writes to the fragment last, overriding what the reset wrote. Any Exception or Error
     * silently stops the remaining steps.
     */
    public final void selectCard(int position, View cardView) {
        try {
            // Selecting the same position again skips the reset, so its typed CVV is kept.
            if (selectedPosition != position) {
                setErrorText(selectedView, "", false);
                View previous = selectedView;
                if (previous != null) {
                    resetCard(previous);
                }
            }
            selectedPosition = position;
            // The selected card and its position are handed to controller before the row is
            // repainted.
            controller.bindCard((SavedCardItem) cards.get(position), position);
            activateCard(cardView);
            selectedView = cardView;
        } catch (Exception | Error e) {}
    }

    /**
     * notifyDataSetChanged makes rows rebind, and getView then selects the row holding this id.
     */
    public final void setDefaultCard(int cardId) {
        this.defaultCardId = cardId;
        notifyDataSetChanged();
    }

    @Override
    public final View getView(int position, View view, ViewGroup group) {
        CouponHelper imageLoader = this.imageLoader;
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        SavedCardHolder holder;
        if (view == null) {
            view = layoutInflater.inflate(2131427506, null, true);
            holder = new SavedCardHolder();
            holder.logoView = (ImageView) view.findViewById(2131231025);
            holder.nameView = (TextView) view.findViewById(2131231462);
            holder.cvvInput = (EditText) view.findViewById(2131230938);
            holder.deleteIcon = (ImageView) view.findViewById(2131230999);
            holder.container = (LinearLayout) view.findViewById(2131231091);
            holder.labelView = (TextView) view.findViewById(2131231461);
            view.setTag(holder);
        } else {
            holder = (SavedCardHolder) view.getTag();
        }
        holder.nameView.setText(((SavedCardItem) cards.get(position)).title);
        EditText cvvInput = holder.cvvInput;
        // The CVV field is hidden on every bind; only the default card's row is shown again,
        // through selectCard below.
        cvvInput.setVisibility(View.INVISIBLE);
        cvvInput.setOnFocusChangeListener(new FocusHandler(0, this, holder));
        try {
            // The logo path comes from the brand that imageLoader finds for the card type. Any
            // failure is ignored and leaves logoView as it was.
            imageLoader.loadImage(CouponHelper.imageHost() + imageLoader.findCardBrand(((SavedCardItem) cards.get(position)).cardType).logoPath, holder.logoView, 2131165358);
        } catch (Exception e1) {}
        CardActionListener selectListener = new CardActionListener(this, position, 0);
        View container = holder.container;
        container.setOnClickListener(selectListener);
        // One watcher per row: a recycled row drops the one of its previous position.
        cvvInput.removeTextChangedListener(holder.cvvWatcher);
        holder.cvvWatcher = new CvvTextWatcher(this, position);
        cvvInput.addTextChangedListener(holder.cvvWatcher);
        // Kind 1 shows the delete confirmation for this row.
        CardActionListener deleteListener = new CardActionListener(this, position, 1);
        holder.deleteIcon.setOnClickListener(deleteListener);
        holder.labelView.setOnClickListener(null);
        // Runs on every bind of the default row, so the flag is written true and the row selected
        // again each time it is redrawn.
        if (defaultCardId == ((SavedCardItem) cards.get(position)).id) {
            SharedPreferences.Editor editor = (SharedPreferences.Editor) ((SavedCardFragment) controller.target).deviceConfig.editor;
            editor.putBoolean("pwe_default_selected_saved_card_flag", true);
            editor.commit();
            // The container is passed as the card view, so it must be a LinearLayout that contains
            // the CVV input that resetCard and activateCard look up.
            selectCard(position, container);
        }
        return view;
    }

    public SavedCardAdapter(Context context, int layoutResId, List list) {
        super(context, layoutResId, list);
    }
}
