/*
 * UI-thread part of ShowUnlockEpisodeTask that sends action 2802 for the qimo that task was built
 * with.
 */
package app.cast.control;

import qimo.cast.action.CastActionSender;

class UnlockEpisodeUiTask implements Runnable {

    UnlockEpisodeUiTask(ShowUnlockEpisodeTask owner) {
        this.owner = owner;
    }

    final ShowUnlockEpisodeTask owner;

    @Override
    public void run() {
        CastActionSender.sendAction2802(owner.qimo);
    }
}
