/*
 * Declares callbacks for playback state, progress, duration, flag, position and volume updates,
 * each passing the new and sometimes the old values.
 */
package app.cast.playback;

public interface ProgressListener 
{

    void onStateUpdated(boolean isPlaying, boolean isBuffering);
    
    void onProgressUpdated(int playTime, int bufferingTime);

    void onDurationChanged(int oldDuration, int newDuration);

    void onFlagsChanged(boolean oldIsTV, boolean newIsTV);

    void onPositionChanged(int newPlayerPosition, int status);

    void onVolumeChanged(int pushVolume, int phoneVolume);
}
