/*
 * Forwards a play record to the play-record module. It builds an exchange bean with action code
 * 207, sets the application context and the record on it, and sends it to the module that the
 * shared module manager returns.
 */
package app.vip;

import android.content.Context;

import org.velreren.context.QyContext;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.playrecord.exbean.PlayRecordExBean;
import org.velreren.video.module.playrecord.exbean.RC;

public class PlayRecordHelper {
    //播放记录
    public static void sendPlayRecord(RC rc, Context context){
        ICommunication playRecordModule = ModuleManager.getInstance().getPlayRecordModule();
        PlayRecordExBean obtain = PlayRecordExBean.obtain(207);
        obtain.mContext = QyContext.getAppContext();
        obtain.mRc = rc;
        playRecordModule.sendDataToModule(obtain);
    }
}
