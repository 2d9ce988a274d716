/*
 * Dismiss button handler: it calls onDismiss on the adapter's click listener, then sends a
 * CAST_ALT pingback of type 20 carrying the dongle ad's rpage, block and rseat.
 */
package cast.panel.adapters;

import cast.pingback.PingbackManager;
import cast.util.DlnaUtils;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final DevicesListAdapter owner;

    DismissClickListener(DevicesListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.clickListener.onDismiss();
        PingbackManager.sendPingbackWithType(PingbackManager.PingbackType.CAST_ALT, 20, "",
                DlnaUtils.getDongleAdRpage(), DlnaUtils.getDongleAdBlock(), DlnaUtils.getDongleAdRseat(), null);
    }
}
