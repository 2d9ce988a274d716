/*
 * Pushes the view model's device list into the panel view; the list is read when the runnable
 * runs, not when it is created.
 */
package cast.devicelist.callbacks;

class PanelUpdateRunnable implements Runnable{
    final DevicesListPanelViewModel viewModel;

    PanelUpdateRunnable(DevicesListPanelViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        viewModel.panelView.setDevices(viewModel.devices);
    }
}
