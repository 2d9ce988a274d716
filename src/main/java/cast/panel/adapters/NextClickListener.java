/*
 * Next button handler: it calls onNext on the adapter's click listener, then sends a CAST_ALT
 * pingback of type 20 with the qiyiguo ad's rpage, block and rseat, in the same shape as the
 * dismiss handler.
 */
package cast.panel.adapters;

import cast.pingback.PingbackManager;
import cast.util.DlnaUtils;

import android.view.View;

class NextClickListener implements View.OnClickListener {
    final DevicesListAdapter owner;

    NextClickListener(DevicesListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.clickListener.onNext();
        PingbackManager.sendPingbackWithType(PingbackManager.PingbackType.CAST_ALT, 20, "",
                DlnaUtils.getQiyiguoAdRpage(), DlnaUtils.getQiyiguoAdBlock(), DlnaUtils.getQiyiguoAdRseat(), null);
    }
}
