/*
 * Countdown listener that ends the view model's paused phase: once the tick count reaches 3, it
 * clears the paused flag and refreshes the model.
 */
package cast.devicelist.callbacks;

import cast.util.CountDownTimerHelper;
import cast.util.DlnaLog;

class ChangePhaseCountDown implements CountDownTimerHelper.CountDownListener {
    final DevicesListPanelViewModel viewModel;

    ChangePhaseCountDown(DevicesListPanelViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onCountDown(int count) {
        DlnaLog.logDebug(DevicesListPanelViewModel.TAG, " changePhaseRunnable,Count:", Integer.valueOf(count));
        // Fires on every tick where count is 3 or more: ticks 1 and 2 only log, while tick 3
        // unpauses and refreshes.
        if (3 - count <= 0){
            DlnaLog.logDebug(DevicesListPanelViewModel.TAG, " changePhaseRunnable, do task");
            viewModel.paused = false;
            viewModel.refresh();
        }
    }
}
