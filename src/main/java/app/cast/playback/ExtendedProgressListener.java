/*
 * Extends ProgressListener with callbacks for lifecycle events, range, boolean and play-time
 * changes, stop, reset and error.
 */
package app.cast.playback;

public interface ExtendedProgressListener extends ProgressListener 
{
    void onPrepared();

    void onCompleted();

    void onRangeChanged(int start, int end);
    
    void onBooleanChanged(boolean oldVal, boolean newVal);

    void onStop();
    
    void onReset();
    
    void onError();
    
    void onPlayTimeChanged(int oldVal, int newVal);
}
