/*
 * Click handler for one position of a RadioOptionAdapter row. On click it hands that position's
 * item and index to the adapter's callback.
 */
package app.payment.ui;

import android.view.View;

import java.util.ArrayList;

import app.payment.model.OptionItem;

public final class ItemClickListener implements View.OnClickListener {
    // 0 for the row container, 1 for the radio button; both act the same.
    public final int kind;
    public final RadioOptionAdapter adapter;
    public final int position;

    /**
     * The position is captured when the row is bound, so it refers to the list as it stood then.
     */
    public ItemClickListener(RadioOptionAdapter radioOptionAdapter, int i, int i2) {
        this.kind = i2;
        this.adapter = radioOptionAdapter;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                ArrayList<OptionItem> arrayList = adapter.items;
                int i = this.position;
                // Both outcomes of the selected check make the same call, so a click on an option
                // that is already selected is reported again, not ignored.
                if (!arrayList.get(i).selected) {
                    adapter.callback.onOptionSelected(adapter.items.get(i), i);
                } else {
                    adapter.callback.onOptionSelected(adapter.items.get(i), i);
                }
                return;
            }
            default: {
                ArrayList<OptionItem> arrayList = adapter.items;
                int i = this.position;
                if (!arrayList.get(i).selected) {
                    adapter.callback.onOptionSelected(adapter.items.get(i), i);
                } else {
                    adapter.callback.onOptionSelected(adapter.items.get(i), i);
                }
                return;
            }
        }
    }
}
