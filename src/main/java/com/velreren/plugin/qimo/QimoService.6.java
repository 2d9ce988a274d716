package com.velreren.plugin.qimo;

import cast.util.DlnaLog;
import cast.sdk.dlna.util.DlnaPrefs;
import app.cast.CastDataCenter;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.iqiyi.android.dlna.sdk.controlpoint.MediaControlPoint;
import com.velreren.baselib.net.NetworkChangeReceiver;
import com.xiaomi.misdk.MiCast;
import com.xiaomi.misdk.PhoneDevInfo;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.NetworkMonitor;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.teldetix.video.qimo.businessdata.QimoVideoDesc;
import org.teldetix.video.qimo.businessdata.QimoVideoListItem;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;
import org.teldetix.video.qimo.parameterdata.QimoPushData;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.basecore.jobquequ.JobManagerUtils;
import org.velreren.context.QyContext;

public class QimoService extends Service
{
    private static AtomicBoolean mIsServiceLiving = new AtomicBoolean(false);
    /**
     * Shared by every instance of the service. setCurVideoID, setCurVideoCType, setCurVideoState
     * and setAndSaveCurVideoID write its fields directly, so it must be assigned before any of
     * them runs.
     */
    private static QimoVideoDesc mCurrVideo = null;

    //Thread & Handler
    private QimoBinder mBinder;
    private QimoHandler mHandler;
    private MyNetworkStatusListener mNetworkStatusListener;
    /**
     * Seeking gestures go here rather than mHandler, so they are ordered only among themselves and
     * not behind commands waiting on mHandler.
     */
    private QimoHandler mQuickCmdHandler;
    private QimoThread mQuickCmdThread;
    private MediaControlPoint mSDK;
    private QimoThread mThread;

    private boolean mIsShouldDetect = false;

    /**
     * Daemon thread, so the timer never keeps the process alive. onDestroy cancels it, and a
     * cancelled Timer cannot be scheduled again.
     */
    private final Timer mDaemonTimer = new Timer(true);

    private final CastDataCenter mDataCenter = CastDataCenter.getInstance();

    private boolean mIsMiSdkInit = false;

    /// device description, hash-table, UUID -> Device
    private final Hashtable<String, QimoDevicesDescInPlugin> mDeviceDescTable = new Hashtable<>();

    /**
     * Volatile because the public commands read it from caller threads.
     */
    private volatile boolean mEnabled = false;

    private String mCurrentDeviceUUID = null;

    /**
     * These holders carry a command's arguments as the Message object to the handler thread.
     */
    private class ParamMsg {
        IQimoResultListener callback;
        String value;
    }

    private class ParamVideoList {
        IQimoResultListener callbackHost;
        List<QimoVideoListItem> l;
    }

	private class ParamSkip {
		IQimoResultListener callback;
		boolean skip;
	}

	private class ParamRename {
		IQimoResultListener callback;
		String newName;
	}

	private class ParamSeekAccurate {
		IQimoResultListener callbackHost;
		int timestamp;
	}

    /**
     * Teardown order: drop the caller-package listener, cancel the timer, mark the service dead,
     * release the Mi SDK only if it was initialised, unregister the network receiver, quit both
     * worker threads, then stop the SDK on a background job.
     */
    @Override
    public void onDestroy() {
        DlnaLog.logDebug("Qimo.Service", "onDestroy # ");
        mDataCenter.setCallerPackageNameChangedListener((ICallerPackageNameChangedListener) null);
        mDaemonTimer.cancel();
        mIsServiceLiving.set(false);
        mBinder = null;
        if (mIsMiSdkInit) {
            unInitMiSdk();
        }
        NetworkChangeReceiver.getNetworkChangeReceiver(QyContext.getAppContext())
                .unRegistReceiver("Qimo.Service.receiver");
        DlnaLog.logDebug("Qimo.Service", "onDestroy " + this + "# before quit() is mThreadRunning? "
                + (mThread == null ? false : mThread.isAlive()));
        mThread.quit();
        mQuickCmdThread.quit();
        DlnaLog.logDebug("Qimo.Service", "onDestroy " + this + "# after quit() is mThreadRunning? "
                + (mThread == null ? false : mThread.isAlive()));
        // stop the sdk off the main thread
        JobManagerUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                DlnaLog.logDebug("Qimo.Service", "onDestroy # sdk.stop() begin @ thread");
                // Any failure while stopping only logs, so the remaining teardown steps still run
                // and nothing is thrown into the job runner.
                try {
                    NetworkMonitor.getInstance().removeNetworkStatusListener(mNetworkStatusListener);
                    if (mSDK != null) {
                        mSDK.stop();
                    }
                    // This is cleared only after the SDK has stopped, so a late SDK callback still
                    // sees the old device id rather than null.
                    mCurrentDeviceUUID = null;
                    clearDeviceTable("destroy");
                } catch (Exception e) {
                    DlnaLog.logDebug("Qimo.Service", "onDestroy # sdk.stop(), exception of stop: ", e);
                }
                DlnaLog.logDebug("Qimo.Service", "onDestroy # sdk.stop() done  @ thread");
            }
        }, "QimoService onDestroy @ thread");
    }

    @Override
    public void onRebind(Intent intent) {
        DlnaLog.logInfo("Qimo.Service", "onRebind " + this + "#");
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        DlnaLog.logDebug("Qimo.Service", "onStartCommand # start thread " + mThread.getId());
		// After the system kills the process, it recreates the service and calls this again with a
		// null intent.
		return START_STICKY;
	}

    @Override
    public boolean onUnbind(Intent intent) {
        DlnaLog.logInfo("Qimo.Service", "onUnbind " + this + "#");
        // Returning false means later binds go through onBind, and onRebind is not called.
        return false;
    }

    /**
     * Runs only with a connected device. Otherwise it returns false and never invokes
     * callbackHost, unlike pushVideoList, which reports FAIL.
     */
    public boolean pushLocalVideo(@NonNull QimoPushData data, IQimoResultListener callbackHost) {
        if (hasConnectedDevice()) {
            String albumId = data.getAlbumId();
            String tvId = data.getTvId();
            long seekMs = data.getSeekMs();
            int resolution = data.getResolution();
            String title = data.getTitle();
            String collectionId = data.getCollectionId();
            String channelId = data.getChannelId();
            String programId = data.getProgramId();
            String boss = data.getBoss();
            String ctype = data.getCtype();
            String key = data.getKey();
            String auth = data.getAuth();
            int passCopyright = data.getpassCopyright();
            int v = data.getV();
            long timestamp = data.getTimestamp();
            String platform = data.getPlatform();
            String localVideoPath = data.getLocalVideoPath();
            String rpage = data.getRpage();
            String block = data.getBlock();
            String rseat = data.getRseat();
            String ce = data.getCe();
            String ve = data.getVe();
            DlnaLog.logDebug("Qimo.Service",
                    "pushLocalVideo # aid=" + albumId + ", tvid=" + tvId + ", seek=" + seekMs + ", res=" + resolution
                    + ", title=" + title + ", collectoin=" + collectionId + ", program=" + programId + ", boss=" + boss
                    + ", ctype=" + ctype + ", passCopyright=" + passCopyright
                    + ", v=" + v + ", timestamp=" + timestamp + ", platform=" + platform + ", localVideoPath="
                    + localVideoPath + ", rpage=" + rpage + ", block=" + block + ", rseat=" + rseat + ", ce=" + ce
                    + ", ve=" + ve);
            // Must run before getSession(), so the queued push carries the session built from this
            // tvId, albumId and resolution.
            setSession(tvId, albumId, String.valueOf(resolution));
            ParamCmdPush push = new ParamCmdPush();
            push.albumId = albumId;
            push.tvId = tvId;
            push.seekTime = seekMs;
            push.res = resolution;
            // Text fields default to "", while boss and ctype default to "0". platform, rpage,
            // block, rseat, ce and ve pass through as they are and may be null.
            push.title = title == null ? "" : title;
            push.collectionId = collectionId == null ? "" : collectionId;
            push.channelId = channelId == null ? "" : channelId;
            push.programId = programId == null ? "" : programId;
            push.boss = boss == null ? "0" : boss;
            push.ctype = ctype != null ? ctype : "0";
            push.key = key == null ? "" : key;
            push.auth = auth != null ? auth : "";
            push.passCopyright = passCopyright;
            push.v = v;
            push.timestamp = timestamp;
            push.platform = platform;
            push.callbackHost = callbackHost;
            push.session = getSession();
            push.localVideoPath = localVideoPath;
            push.rpage = rpage;
            push.block = block;
            push.rseat = rseat;
            push.ce = ce;
            push.ve = ve;
            // Code 29 marks a local-file push. pushv4 builds the same ParamCmdPush but queues it
            // with code 5.
            Message msg = Message.obtain(mHandler, 29, push);
            mHandler.sendMessage(msg);
            // This gets the raw ctype, not the defaulted one. A null or non-numeric value such as
            // "abc" makes parseInt throw, so the stored ctype becomes 0.
            setCurVideoCType(ctype);
            return true;
        }
        DlnaLog.logWarning("Qimo.Service", "pushLocalVideo # dev is null");
        return false;
    }

    /**
     * Null fields in the caller's items are replaced in place before queuing: histroy and boss
     * become "0", and the other text fields become "".
     */
    public void pushVideoList(List<QimoVideoListItem> videoList, IQimoResultListener callbackHost) {
        if (hasConnectedDevice() && videoList != null) {
            DlnaLog.logDebug("Qimo.Service", "pushList # num=" + videoList.size() + ".");
            int index = 0;
            for (QimoVideoListItem item : videoList) {
                if (item.histroy == null) {
                    item.histroy = "0";
                }
                if (item.title == null) {
                    item.title = "";
                }
                if (item.collection_id == null) {
                    item.collection_id = "";
                }
                if (item.channel_id == null) {
                    item.channel_id = "";
                }
                if (item.program_id == null) {
                    item.program_id = "";
                }
                if (item.boss == null) {
                    item.boss = "0";
                }
                DlnaLog.logDebug("Qimo.Service", "pushList # " + index + ": " + item.toString());
                index++;
            }
            // An empty list queues nothing and never calls callbackHost.
            if (videoList.size() > 0) {
                ParamVideoList param = new ParamVideoList();
                param.l = videoList;
                param.callbackHost = callbackHost;
                Message msg = Message.obtain(mHandler, 24, param);
                mHandler.sendMessage(msg);
            }
        } else {
            if (callbackHost != null) {
                callbackHost.onQimoResult(QimoActionBaseResult.FAIL);
            }
            DlnaLog.logWarning("Qimo.Service", " pushVideoList # dev is null");
        }
    }

    /**
     * A missing "videoList" key returns without calling the listener. Any parse error reports FAIL
     * instead.
     */
    public void pushVideoListJsonSerialized(String json, IQimoResultListener listener) {
        if (hasConnectedDevice() && !TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.has("videoList")) {
                    DlnaLog.logWarning("Qimo.Service", "pushVideoListJsonSerialized # No \"videoList\" array !");
                    return;
                }
                JSONArray jsonArray = object.getJSONArray("videoList");
                LinkedList<QimoVideoListItem> list = new LinkedList<>();
                for (int index = 0; index < jsonArray.length(); index++) {
                    QimoVideoListItem item = new QimoVideoListItem();
                    item.fromJsonString(jsonArray.getString(index));
                    list.add(item);
                }
                DlnaLog.logDebug("Qimo.Service", "pushVideoListJsonSerialized # next call");
                // pushVideoList checks for a connected device again, because the state can change
                // while the JSON is parsed.
                pushVideoList(list, listener);
            } catch (Exception e) {
                DlnaLog.logDebug("Qimo.Service", "pushVideoListJsonSerialized # catch EXCEPTION: ", e);
                if (listener != null) {
                    listener.onQimoResult(QimoActionBaseResult.FAIL);
                }
            }
        } else {
            if (listener != null) {
                listener.onQimoResult(QimoActionBaseResult.FAIL);
            }
            DlnaLog.logWarning("Qimo.Service", " pushVideoListJsonSerialized # dev is null");
        }
    }

    /**
     * Same defaults and checks as pushLocalVideo, plus audio-track and view fields. It has no
     * local path and is queued as code 5.
     */
    public boolean pushv4(@NonNull QimoPushData data, IQimoResultListener callbackHost) {
        if (hasConnectedDevice()) {
            String albumId = data.getAlbumId();
            String tvId = data.getTvId();
            long seekMs = data.getSeekMs();
            int resolution = data.getResolution();
            String title = data.getTitle();
            String collectionId = data.getCollectionId();
            String channelId = data.getChannelId();
            String programId = data.getProgramId();
            String boss = data.getBoss();
            String ctype = data.getCtype();
            String key = data.getKey();
            String auth = data.getAuth();
            int passCopyright = data.getpassCopyright();
            int v = data.getV();
            long timestamp = data.getTimestamp();
            String platform = data.getPlatform();
            int audioTrack = data.getAudioTrack();
            int viewId = data.getViewId();
            int viewPlayModel = data.getViewPlayModel();
            String rpage = data.getRpage();
            String block = data.getBlock();
            String rseat = data.getRseat();
            String ce = data.getCe();
            String ve = data.getVe();
            DlnaLog.logDebug("Qimo.Service",
                    "push # aid=" + albumId + ", tvid=" + tvId + ", seek=" + seekMs + ", res=" + resolution + ", title="
                    + title + ", collectoin=" + collectionId + ", program=" + programId + ", boss=" + boss + ", ctype="
                    + ctype + ", passCopyright=" + passCopyright + ", v=" + v
                    + ", timestamp=" + timestamp + ", platform=" + platform + ", audioTrack=" + audioTrack + ", viewId="
                    + viewId + ", viewPlayModel=" + viewPlayModel + ", rpage=" + rpage + ", block=" + block + ", rseat="
                    + rseat + ", ce=" + ce + ", ve=" + ve);
            setSession(tvId, albumId, String.valueOf(resolution));
            ParamCmdPush push = new ParamCmdPush();
            push.albumId = albumId;
            push.tvId = tvId;
            push.seekTime = seekMs;
            push.res = resolution;
            push.title = title == null ? "" : title;
            push.collectionId = collectionId == null ? "" : collectionId;
            push.channelId = channelId == null ? "" : channelId;
            push.programId = programId == null ? "" : programId;
            push.boss = boss == null ? "0" : boss;
            push.ctype = ctype != null ? ctype : "0";
            push.key = key == null ? "" : key;
            push.auth = auth != null ? auth : "";
            push.passCopyright = passCopyright;
            push.v = v;
            push.timestamp = timestamp;
            push.platform = platform;
            push.callbackHost = callbackHost;
            push.session = getSession();
            push.audioTrack = audioTrack;
            push.viewId = viewId;
            push.viewPlayModel = viewPlayModel;
            push.rpage = rpage;
            push.block = block;
            push.rseat = rseat;
            push.ce = ce;
            push.ve = ve;
            Message msg = Message.obtain(mHandler, 5, push);
            mHandler.sendMessage(msg);
            setCurVideoCType(ctype);
            return true;
        }
        DlnaLog.logWarning("Qimo.Service", "pushv4 # dev is null");
        return false;
    }

	/**
	 * Checks only that mHandler exists, not mEnabled. The callback itself is the message object.
	 */
	public void queryOfflineDetail( IQimoResultListener callback){
		if (null == mHandler) {
			if (null != callback) {
				callback.onQimoResult(QimoActionBaseResult.FAIL);
			}
			return;
		}
		DlnaLog.logDebug("Qimo.Service", "queryOfflineDetail # ");

		Message msg = Message.obtain(mHandler, 30, callback);
		mHandler.sendMessage(msg);
	}

    public boolean removeDeviceFromDeviceTable(String deviceId) {
    	// deviceId must not be null, because Hashtable throws on null keys.
    	boolean exist = mDeviceDescTable.containsKey(deviceId);
    	if(exist) {
    		mDeviceDescTable.remove(deviceId);
    		return true;
    	}
    	return false;
    }

    /**
     * When disabled, only a warning is logged and the callback is never invoked.
     */
    public void rename_V2(String newName, IQimoResultListener callback) {
        if (mEnabled) {
            DlnaLog.logDebug("Qimo.Service", "rename # " + newName);
            ParamRename param = new ParamRename();
            param.newName = newName;
            param.callback = callback;
            Message msg = Message.obtain(mHandler, 21, param);
            mHandler.sendMessage(msg);
        } else {
            DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + mEnabled);
        }
    }

    /**
     * Stores a single-entry object, which replaces any previously saved title. For example, tvId
     * "123" with a null title saves {"123":""}. If the JSON cannot be built, an empty string is
     * saved instead.
     */
    public void saveVideoTitle(@NonNull String tvId, String title) {
        DlnaLog.logDebug("Qimo.Service", " saveVideoTitle # tvid:", tvId, ",title:", title);
        String titleValue = TextUtils.isEmpty(title) ? "" : title;
        try {
            JSONObject titleObject = new JSONObject();
            titleObject.put(tvId, titleValue);
            String titleJson = titleObject.toString();
            DlnaLog.logDebug("Qimo.Service", " saveVideoTitle # titleJson:", titleJson);
            DlnaPrefs.setVideoTitleJson(titleJson);
        } catch (JSONException e) {
            DlnaLog.logWarning("Qimo.Service", " saveVideoTitle # json Exception:", e.getMessage());
            DlnaPrefs.setVideoTitleJson("");
        }
    }

    public void search() {
        if (mEnabled) {
            DlnaLog.logInfo("Qimo.Service", "search # ");
            mHandler.sendEmptyMessage(3);
        } else {
            DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + mEnabled);
        }
    }

    public void searchDongleByIP(String ip, String extra) {
        if (mSDK != null) {
            DlnaLog.logDebug("Qimo.Service", "setMySearchDongleByIpListener #");
            mSDK.searchDeviceByIp(ip, extra);
        }
    }

    /**
     * The timestamp is forwarded unchanged. When disabled, callbackHost is never called.
     */
    public void seekAccurate_V2(int timestamp, IQimoResultListener callbackHost) {
        if (mEnabled) {
            DlnaLog.logDebug("Qimo.Service", "seekAccurate # " + timestamp + ", workaround");
            ParamSeekAccurate param = new ParamSeekAccurate();
            param.timestamp = timestamp;
            param.callbackHost = callbackHost;
            Message msg = Message.obtain(mHandler, 20, param);
            mHandler.sendMessage(msg);
        } else {
            DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + mEnabled);
        }
    }

    /**
     * true means the command was queued on the quick-command thread, not that the seek happened.
     * When disabled, no message is posted.
     */
    public boolean seekingBackward() {
        if (mEnabled) {
            DlnaLog.logDebug("Qimo.Service", "seekingBackward #");
            mQuickCmdHandler.sendMessage(Message.obtain(mQuickCmdHandler, 38));
            return true;
        }
        DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + mEnabled);
        return false;
    }

    public boolean seekingFinish() {
        if (mEnabled) {
            DlnaLog.logDebug("Qimo.Service", "seekingFinish #");
            mQuickCmdHandler.sendMessage(Message.obtain(mQuickCmdHandler, 40));
            return true;
        }
        DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + mEnabled);
        return false;
    }

    public boolean seekingForward() {
        if (mEnabled) {
            DlnaLog.logDebug("Qimo.Service", "seekingForward #");
            mQuickCmdHandler.sendMessage(Message.obtain(mQuickCmdHandler, 39));
            return true;
        }
        DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + mEnabled);
        return false;
    }

    /**
     * Unlike rename and seek, this reports FAIL to the callback when disabled.
     */
    public void sendDanmakuMsg(String value, IQimoResultListener callback) {
        if (mEnabled) {
            DlnaLog.logDebug("Qimo.Service", "sendDanmakuMsg # ");
            ParamMsg param = new ParamMsg();
            param.value = value;
            param.callback = callback;
            Message msg = Message.obtain(mHandler, 44, param);
            mHandler.sendMessage(msg);
        } else {
            if (callback != null) {
                callback.onQimoResult(QimoActionBaseResult.FAIL);
            }
            DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + mEnabled);
        }
    }

    /**
     * Returns false until the Mi SDK is initialised. The device id sent is the current UUID and
     * may be null.
     */
    public boolean sendMessageToMiShareDevice(String data){
       //初始化尚未完成
       if(!mIsMiSdkInit){
           return false;
       }

       PhoneDevInfo phoneDevInfo=new PhoneDevInfo();
       phoneDevInfo.setPhoneDevInfo(data);
       phoneDevInfo.setPlatform("iqiyi");
       phoneDevInfo.setVersion("1.0");

       phoneDevInfo.setDeviceId(mCurrentDeviceUUID);
       return MiCast.getInstance().sendMsgToTV(phoneDevInfo);
   }

    /**
     * The values are saved under "tid", "aid" and "path", and the in-memory current video is
     * updated too. apply() writes to disk asynchronously.
     */
    public void setAndSaveCurVideoID(String tvid, String aid,String homePageType) {
        SharedPreferences curVideoInfo = getSharedPreferences("DlnaVideoInfo", 0);
        SharedPreferences.Editor editor = curVideoInfo.edit();
        editor.putString("tid", tvid);
        editor.putString("aid", aid);
        editor.putString("path", homePageType);
        mCurrVideo.targetDev = mCurrentDeviceUUID;
        mCurrVideo.tvId = tvid;
        mCurrVideo.albumId = aid;
        editor.apply();
    }

    public void setCurVideoCType(String ctype) {
    	try {
    		mCurrVideo.ctype = Integer.parseInt(ctype);
    	}catch (NumberFormatException e) {
    		mCurrVideo.ctype = 0;
    	}
    }

    public void setCurVideoID(String vid, String aid) {
        mCurrVideo.targetDev = mCurrentDeviceUUID;
        mCurrVideo.tvId = vid;
        mCurrVideo.albumId = aid;
    }

     /**
      * Every state change is pushed out at once through sendUpdateVideo.
      */
     public void setCurVideoState(int state) {
    	 mCurrVideo.state = state;
         sendUpdateVideo();
    }

	public void setCurrentDeviceUUID(String currentDeviceUUID) {
		mCurrentDeviceUUID = currentDeviceUUID;
	}

   /**
    * A null callback makes this return before the enabled check. When disabled, it returns
    * silently.
    */
   public void setDanmaku(boolean skip,IQimoResultListener callback) {
       if (callback == null) {
           DlnaLog.logWarning("Qimo.Service","setdanmaku listener is null!");
           return;
       }
       if (mEnabled) {
           DlnaLog.logDebug("Qimo.Service", "setDanmaku # " + skip);
           ParamSkip param = new ParamSkip();
           param.skip = skip;
           param.callback = callback;
           Message msg = Message.obtain(mHandler, 36, param);
           mHandler.sendMessage(msg);
       }
   }

    /**
     * Entries are keyed by UUID, so a device seen again overwrites its old entry. The SSDP bytes
     * are null when the device has no packet.
     */
    public void setDeviceInfo(Device dev) {
        if (dev == null) {
            DlnaLog.logWarning("Qimo.Service", " setDeviceInfo device is null ");
            return;
        }
        Map<String, ?> map = getDeviceInfo();
        // keep at most 10 detected devices
        if (map != null && map.size() > 10) {
            DlnaLog.logWarning("Qimo.Service", " setDeviceInfo deviceInfo is null ", String.valueOf(map == null));
            return;
        }
        // Set before saving, even when the device is already stored.
        mIsShouldDetect = true;
        SharedPreferences deviceInfo = getSharedPreferences("Device_Info", 0);
        SharedPreferences.Editor editor = deviceInfo.edit();
        SSDPPacket ssdpPacket = dev.getSSDPPacket();
        byte[] ssdpData = ssdpPacket != null ? ssdpPacket.getData() : null;
        DetectDeviceInfo detectDeviceInfo = new DetectDeviceInfo(dev.getUUID(), ssdpData, dev.getLocation());
        editor.putString(dev.getUUID(), ToolsUtil.Object2String(detectDeviceInfo));
        editor.apply();
    }

    public void setMySearchDongleByIpListener(MediaControlPoint.SearchDeviceByIpListener listener) {
        if (mSDK != null) {
            DlnaLog.logDebug("Qimo.Service", "setMySearchDongleByIpListener #");
            mSDK.setSearchDeviceByIpListener(listener);
        }
    }

    public void setPluginIdConfig(String pluginId) {
        SharedPreferences pluginIdConfiger = getSharedPreferences("PluginId", 0);
        SharedPreferences.Editor editor = pluginIdConfiger.edit();
        editor.putString("Config_PluginId",  pluginId);
        editor.apply();
        // The read-back sees the new value, because apply() updates the in-memory preferences
        // immediately.
        DlnaLog.logDebug("Qimo.Service", "QimoConfig/setPluginIdConfig # pluginid = " + pluginId + "/" + getPluginIdConfig());
    }
}
