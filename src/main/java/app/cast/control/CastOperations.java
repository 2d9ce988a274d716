/*
 * Declares the command set a cast protocol handler sends to a device. Each command reports its
 * outcome asynchronously through an IQimoResultListener rather than a return value, and
 * CastController answers some of them as unsupported.
 */
package app.cast.control;

import hessian.Qimo;

import java.util.List;

import org.teldetix.video.qimo.businessdata.QimoVideoListItem;
import org.teldetix.video.qimo.listener.IQimoResultListener;

/**
 * The commands one cast protocol handler sends to the device.
 */
public interface CastOperations {
    void pushVideoList(List<QimoVideoListItem> videoList, IQimoResultListener listener);

    void pushQimo(Qimo qimo, IQimoResultListener listener);

    void play(IQimoResultListener listener);

    void pause(IQimoResultListener listener);

    void stop(IQimoResultListener listener);

    void seek(int position, IQimoResultListener listener);

    void getPosition(IQimoResultListener listener);

    void getPlayState(IQimoResultListener listener);

    void changeEarphone(boolean enable, IQimoResultListener listener);

    void changePlaySpeed(int speed, IQimoResultListener listener);

    /**
     * CastController adds this value to the time on screen as an offset and clamps the sum to the
     * duration.
     */
    void changePosition(int position, IQimoResultListener listener);

    /**
     * A relative change; CastController clamps the resulting volume to 0..100.
     */
    void changeVolume(int volumeDelta, IQimoResultListener listener);

    void changeAudioTrack(int trackIndex, IQimoResultListener listener);

    void changeView(int viewId, IQimoResultListener listener);

    void changeResolution(int resolution, IQimoResultListener listener);

    void getSkipEnabled(IQimoResultListener listener);

    void sendSeekingCommand(int commandId, IQimoResultListener listener);

    void syncSwipeSeek(int position, IQimoResultListener listener);

    void changeDanmaku(boolean enable, IQimoResultListener listener);
}
