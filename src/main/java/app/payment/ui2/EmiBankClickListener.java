/*
 * Click handler whose type code picks the action on an EmiFragmentHost: types 0 and 1 close the
 * dialog, and every other type opens EmiOptionsFragment under the "emibank" tag, then saves state
 * and refreshes the host.
 */
package app.payment.ui2;

import android.os.Bundle;
import android.view.View;

public final class EmiBankClickListener implements View.OnClickListener {

    public final int type;
    public final EmiFragmentHost host;

    public EmiBankClickListener(EmiFragmentHost host, int type) {
        this.type = type;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0:
                host.closeDialog();
                break;
            case 1:
                host.closeDialog();
                break;
            case 2: {
                EmiOptionsFragment fragment = new EmiOptionsFragment();
                Bundle bundle = new Bundle();
                // An empty bundle is passed, so the EMI bank list starts with no arguments.
                host.showFragment(fragment, "emibank", bundle);
                host.saveState();
                host.refresh();
                break;
            }
            // Any type above 2 or below 0 repeats case 2's steps exactly.
            default: {
                EmiOptionsFragment fragment = new EmiOptionsFragment();
                Bundle bundle = new Bundle();
                host.showFragment(fragment, "emibank", bundle);
                host.saveState();
                host.refresh();
                break;
            }
        }
    }
}
