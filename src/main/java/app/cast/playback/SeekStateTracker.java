/*
 * Checks whether positions reported after a duration change fall inside the media. reset stores
 * the previous and new durations and clears the samples, and it must run before any sample is
 * accepted. updatePosition keeps up to three samples. Any sample strictly between 0 and both
 * durations sets seekValid. If the third sample is out of range, a long toast is posted to the UI
 * thread.
 */
package app.cast.playback;

import android.app.Activity;
import android.widget.Toast;

import com.velreren.plugin.qimo.R;

import java.util.ArrayList;

import org.velreren.basecore.widget.ToastUtils;

import app.cast.CastDataCenter;

import cast.util.DlnaLog;

public class SeekStateTracker {
    /**
     * Samples since the last reset, capped at three. Its monitor guards the durations, the list
     * and seekValid during reset.
     */
    private final ArrayList<Integer> positionList;
    private boolean seekValid;
    private long currentDuration;
    private long lastDuration;
    private static final String TAG = "f";

    private SeekStateTracker() {
        // -1 means there is no known duration, so updatePosition ignores every position until
        // reset supplies a positive current duration.
        this.currentDuration = -1;
        this.lastDuration = -1;
        this.seekValid = false;
        this.positionList = new ArrayList<>(3);
    }

    private static final class InstanceHolder {
        private static final SeekStateTracker INSTANCE = new SeekStateTracker();
    }

    public static SeekStateTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void reset(long oldDuration, long newDuration) {
        synchronized (this.positionList) {
            this.lastDuration = oldDuration;
            this.currentDuration = newDuration;
            this.positionList.clear();
            this.seekValid = false;
        }
    }

    public void updatePosition(int newPosition) {
        if (this.currentDuration <= 0) {
            DlnaLog.logWarning(TAG, " updatePositionAndSeekState # CurrentDuration:", Long.valueOf(this.currentDuration), " ignore!");
        } else if (this.positionList.size() >= 3) {
            DlnaLog.logWarning(TAG, " updatePositionAndSeekState # mPositionList.size >=  MAX_LIST_SIZE, ignore!");
        } else {
            synchronized (this.positionList) {
                if (this.positionList.size() >= 3) {
                    DlnaLog.logWarning(TAG, " updatePositionAndSeekState # mPositionList.size >=  MAX_LIST_SIZE, ignore!");
                    return;
                }
                this.positionList.add(Integer.valueOf(newPosition));
                // Example: with lastDuration 100000 and currentDuration 120000, position 50000 is
                // valid. Position 110000 is rejected because it reaches lastDuration, and 0 is
                // rejected as well.
                if (newPosition >= this.lastDuration || newPosition >= this.currentDuration || newPosition <= 0) {
                    // A toast appears only when the sample that fills the list is out of range.
                    // Earlier out-of-range samples are just recorded.
                    if (this.positionList.size() == 3) {
                        showInvalidSeekToast();
                        return;
                    }
                    return;
                }
                // Once set, seekValid stays true until the next reset.
                this.seekValid = true;
                DlnaLog.logError(TAG, " updatePositionAndSeekState # lastDuration:" + this.lastDuration + ",CurretnDuration:" + this.currentDuration + ",Position:" + newPosition + ", Valid!");
            }
        }
    }

    /**
     * Nothing is shown when there is no current activity. The toast is built on the calling thread
     * and shown on the UI thread through SeekToastRunnable.
     */
    private void showInvalidSeekToast() {
        Activity activity = CastDataCenter.getInstance().getActivity();
        if (activity == null) {
            return;
        }
        Toast makeText = ToastUtils.makeText(activity, activity.getString(R.string.dlanmodule_cast_seek_invalid), Toast.LENGTH_LONG);
        activity.runOnUiThread(new SeekToastRunnable(this, makeText));
    }

    public boolean isSeekValid() {
        return this.seekValid;
    }
}
