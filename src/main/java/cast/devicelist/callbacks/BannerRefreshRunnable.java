/*
 * Runs the panel view's refresh through the owning countdown's view model; the banner countdown
 * posts it to the UI thread.
 */
package cast.devicelist.callbacks;

class BannerRefreshRunnable implements Runnable {
    final CheckShouldShowCountDown owner;

    BannerRefreshRunnable(CheckShouldShowCountDown owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.viewModel.panelView.refresh();
    }
}
