/*
 * Lists the 24 commands that CastCommandRouter implements. Twenty of them take an
 * IQimoResultListener, which the router hands on to carry the outcome. searchDevice,
 * setSkipHeadTailEnable, setPluginListenerAdapter and setPushSource take no listener and return
 * nothing. The interface is package-private, so code outside app.cast.control reaches these
 * through CastCommandRouter.
 */
package app.cast.control;

import hessian.Qimo;

import java.util.List;

import org.teldetix.video.qimo.QimoPluginEventListenerAdapter;
import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.teldetix.video.qimo.businessdata.QimoVideoListItem;
import org.teldetix.video.qimo.listener.IQimoResultListener;

/**
 * The player side's cast commands: device search and connect, push, playback control and settings.
 */
interface ICastController {
    void searchDevice();

    void connectDevice(QimoDevicesDesc device, IQimoResultListener listener);

    void syncSwipeSeek(int position, IQimoResultListener listener);

    void setSkipHeadTailEnable(boolean enable);

    void castPush(Qimo qimo, IQimoResultListener listener);

    void pushVideoList(List<QimoVideoListItem> videoList, IQimoResultListener listener);

    void setPluginListenerAdapter(QimoPluginEventListenerAdapter adapter);

    void castStop(IQimoResultListener listener);

    void castPlay(IQimoResultListener listener);

    void castPause(IQimoResultListener listener);

    void castSeek(int position, IQimoResultListener listener);

    void castGetPosition(IQimoResultListener listener);

    void castGetPlayState(IQimoResultListener listener);

    void changePlaySpeed(int speed, IQimoResultListener listener);

    void changeAudioTrack(int trackIndex, IQimoResultListener listener);

    void changeDanmaku(boolean enable, IQimoResultListener listener);

    void changeVolume(int volume, IQimoResultListener listener);

    void changeEarphone(boolean enable, IQimoResultListener listener);

    void changeResolution(int resolution, IQimoResultListener listener);

    void changeView(int view, IQimoResultListener listener);

    void changePosition(int position, IQimoResultListener listener);

    /**
     * The read counterpart of setSkipHeadTailEnable, answered through a listener rather than
     * returned.
     */
    void getSkipEnabled(IQimoResultListener listener);

    void setPushSource(String pushSource);

    void sendSeekingCommand(int position, IQimoResultListener listener);
}
