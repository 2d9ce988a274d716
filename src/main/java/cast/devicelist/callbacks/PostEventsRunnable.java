/*
 * Posts two panel events on the shared message event bus, code 7 first and then code 5, always in
 * that order.
 */
package cast.devicelist.callbacks;

import org.velreren.basecore.eventbus.MessageEventBusManager;

import cast.dlan.module.event.PanelEvent;

class PostEventsRunnable implements Runnable {
    final DevicesListPanelViewModel viewModel;

    PostEventsRunnable(DevicesListPanelViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        MessageEventBusManager.getInstance().post(new PanelEvent(7));
        MessageEventBusManager.getInstance().post(new PanelEvent(5));
    }
}
