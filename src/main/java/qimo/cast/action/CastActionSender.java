/*
 * Posts numbered cast actions as CastActionEvent messages on the shared MessageEventBusManager
 * instead of calling the plugin directly. Each public sender picks one action id and one
 * createEvent overload, chosen by payload type: none, a Qimo device, a boolean or an int. Every
 * event is stamped with the caller package and last rate code read from CastDataCenter at the
 * moment it is created.
 */
package qimo.cast.action;

import app.cast.CastDataCenter;

import cast.util.DlnaLog;

import androidx.annotation.NonNull;

import hessian.Qimo;

import org.teldetix.video.qimo.eventdata.CastActionEvent;
import org.velreren.basecore.eventbus.MessageEventBusManager;

public class CastActionSender {

    /**
     * Log tag used only by sendAction2814.
     */
    public static final String TAG = "a";



    /**
     * Both singletons are fetched once, when the class is initialized, and reused by every send.
     */
    private static final MessageEventBusManager eventBus = MessageEventBusManager.getInstance();

    private static final CastDataCenter castData = CastDataCenter.getInstance();


    private static void post(@NonNull CastActionEvent event) {
        eventBus.post(event);
    }

    public static void sendAction2800(Qimo qimoDevice) {

        post(createEvent(2800,qimoDevice));
    }


    /**
     * The caller package and rate code are read on each call, not cached, so each event reflects
     * CastDataCenter's state at send time.
     */
    private static CastActionEvent createEvent(int actionId) {
        return new CastActionEvent(castData.getCallerPackage(),castData.getLastRateCode(),actionId);
    }

    public static void sendAction2803(Qimo qimoDevice) {

        post(createEvent(2803,qimoDevice));
    }


    public static void sendAction2811() {

        post(createEvent(2811));
    }

    public static void sendAction2812() {

        post(createEvent(2812));
    }



    private static CastActionEvent createEvent(int actionCode, Qimo qimoDevice) {
        return new CastActionEvent(castData.getCallerPackage(),castData.getLastRateCode(),actionCode,qimoDevice);
    }

    public static void sendAction2807() {
        post(createEvent(2807));
    }

    public static void sendAction2804() {
        post(createEvent(2804));
    }


    public static void sendAction2806() {
        post(createEvent(2806));
    }

    /**
     * The boolean and int overloads differ only in the CastActionEvent constructor they select.
     */
    private static CastActionEvent createEvent(int actionId, boolean value) {

        return new CastActionEvent(castData.getCallerPackage(),castData.getLastRateCode(),actionId,value);
    }

    public static void sendAction2810(boolean isExpand) {
        post(createEvent(2810,isExpand));
    }


    public static void sendAction2805(Qimo qimoDevice) {
        post(createEvent(2805,qimoDevice));
    }


    private static CastActionEvent createEvent(int actionId, int value) {
        return new CastActionEvent(castData.getCallerPackage(),castData.getLastRateCode(),actionId,value);
    }

    public static void sendAction2814(int castPageStatus) {//发送"设置投屏窗口的状态"事件


        // Logged at error level, unlike the other senders, which post without logging.
        DlnaLog.logError(TAG, " updateCastPageStatus # castPageStatus:", castPageStatus);

        post(createEvent(2814, castPageStatus));
    }



    public static void sendAction2809(boolean value) {

        post(createEvent(2809, value));
    }

    public static void sendAction2801() {
        post(createEvent(2801));
    }

    public static void sendAction2802(Qimo qimoDevice) {
        post(createEvent(2802,qimoDevice));
    }
    public static void sendAction2813(int value) {

        post(createEvent(2813,value));
    }
    public static void sendAction2808(boolean value) {

        post(createEvent(2808,value));
    }


}
