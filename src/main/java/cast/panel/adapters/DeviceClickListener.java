/*
 * Click handler for a device row. It first marks the clicked position as selected in the adapter.
 * Then, if the position still lies within the device list, it passes the row view and its device
 * to the adapter's click listener.
 */
package cast.panel.adapters;

import android.view.View;

class DeviceClickListener implements View.OnClickListener {
    final DevicesListAdapter owner;
    final int position;
    final DevicesListAdapter.DeviceViewHolder holder;

    DeviceClickListener(DevicesListAdapter owner, int position, DevicesListAdapter.DeviceViewHolder holder) {
        this.owner = owner;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        DevicesListAdapter.selectItemAt(owner, position);
        // The position was captured at bind time; if the list has since shrunk, only the selection
        // changes.
        if (position < owner.devices.size()) {
            owner.clickListener.onDeviceClick(holder.itemView, owner.devices.get(position));
        }
    }
}
