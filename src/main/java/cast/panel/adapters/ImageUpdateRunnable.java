/*
 * Fills the no-device row's two ad icons, the first from the adapter's helpTitle and the second
 * from its helpSource, and makes both visible. It then sends a CAST_ALT type-21 pingback for each
 * value that is not null, using the dongle ad ids for the first and the qiyiguo ad ids for the
 * second.
 */
package cast.panel.adapters;

import android.view.View;

import cast.pingback.PingbackManager;
import cast.util.DlnaUtils;

class ImageUpdateRunnable implements Runnable {
    final DevicesListAdapter owner;
    final DevicesListAdapter.NoDeviceViewHolder holder;

    ImageUpdateRunnable(DevicesListAdapter owner, DevicesListAdapter.NoDeviceViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.dongleAdIcon.setImageURI(owner.helpTitle);
        holder.qiyiguoAdIcon.setImageURI(owner.helpSource);
        // Both icons are shown even when a source is null; only the pingback is skipped for a null
        // source.
        holder.dongleAdIcon.setVisibility(View.VISIBLE);
        holder.qiyiguoAdIcon.setVisibility(View.VISIBLE);
        if (owner.helpTitle != null) {
            PingbackManager.sendPingbackWithType(PingbackManager.PingbackType.CAST_ALT, 21, "",
                    DlnaUtils.getDongleAdRpage(), DlnaUtils.getDongleAdBlock(), "", null);
        }
        if (owner.helpSource != null) {
            PingbackManager.sendPingbackWithType(PingbackManager.PingbackType.CAST_ALT, 21, "",
                    DlnaUtils.getQiyiguoAdRpage(), DlnaUtils.getQiyiguoAdBlock(), "", null);
        }
    }
}
