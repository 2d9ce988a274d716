package com.velreren.plugin.qimo;

import android.app.Service;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Message;
import android.text.TextUtils;
import app.cast.CastDataCenter;
import cast.util.CountDownTimerHelper;
import cast.util.DeviceUtils;
import cast.util.DlnaLog;
import cast.util.DlnaUtils;
import com.iqiyi.android.dlna.sdk.controlpoint.MediaControlPoint;
import com.velreren.baselib.utils.NumConvertUtils;
import com.velreren.plugin.qimo.misdk.CastNotify;
import com.velreren.plugin.qimo.misdk.MiShareService;
import com.xiaomi.misdk.MiCast;
import com.xiaomi.misdk.MiCastException;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import network.voice.NetworkUtil;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.cybergarage.util.Debug;
import org.teldetix.video.qimo.businessdata.CastVideoState;
import org.teldetix.video.qimo.businessdata.QimoVideoDesc;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.callbackresult.QimoActionStateResult;
import org.teldetix.video.qimo.eventdata.QimoBroadcastData;
import org.teldetix.video.qimo.listener.IQimoResultListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.plugin.api.ContextUtils;
import org.velreren.basecore.storage.StorageCheckor;
import org.velreren.context.QyContext;

/**
 * Playback state of the cast target, updated from incoming sync notifications; cast-icon queries
 * are answered from it.
 */
public class QimoService extends Service
{
	/**
	 * Static, so every instance of this service shares one current video. Only parseNotify
	 * replaces the object; resetCurVideo clears it in place.
	 */
	private static QimoVideoDesc mCurrVideo = null; // 当前的播放视频信息
	private QimoHandler mHandler;	// QIMO相关的处理
    private CastNotify mCastNotify;

	private MediaControlPoint mSDK;
	private boolean mIsShouldDetect = false; // 是否需要探测
	private int mDongleVer = 0;
	private long mSdkStartTime = -1L; // dlna sdk的创建时间
	private long mEarphoneStartTime;
	private boolean mIsInitEarphoneTransfer = false;
	private final CastDataCenter mDataCenter = CastDataCenter.getInstance();
	private boolean mIsQimoCastIconCheck = false;
	private boolean mIsSendPhoneSyncTaskRunning = false;
	private CountDownTimerHelper mQimoSendPhoneSyncTask;
	private AtomicReference<String> mPushSession;
	private final Hashtable<String, QimoDevicesDescInPlugin> mDeviceDescTable = new Hashtable();
	/**
	 * Volatile because phoneSync reads it without a lock.
	 */
	private volatile boolean mEnabled;
	private String mCurrentDeviceUUID;
	DlnaService mDlna;
    MiShareService mMiShareService;

	/**
	 * Returns 0 when there is no DLNA proxy, otherwise -100 ("keep the current icon"). The real
	 * state arrives later in the listener, which only logs it.
	 */
	private int getDlnaCastIconState()
	{
		if (mDlna == null)
		{
			DlnaLog.logDebug("Qimo.Service", " getDlnaCastIconState # DlnaServiceProxy is null, CastIcon should not show");
			return 0;
		}
		if (isVideoInit(mCurrVideo))
		{
			// An empty caller package falls back to the plugin id config, then to "player"; the
			// same fallback is used in getQimoCastIconState.
			if (TextUtils.isEmpty(mDataCenter.getCallerPackage()))
			{
				String pluginId = getPluginIdConfig();
				if (TextUtils.isEmpty(pluginId))
					pluginId = "player";
				mDataCenter.setCallerPackage(pluginId);
			}
			getVideoOfDevicesJsonSerialized();
		}
		mDlna.setIsDlnaCastIconCheck(true);
		mDlna.dlnaGetState(new IQimoResultListener() {

			public void onQimoResult(QimoActionBaseResult qimoactionbaseresult)
			{
				String s = null;
				if (qimoactionbaseresult instanceof QimoActionStateResult)
				{
					CastVideoState castvideostate = ((QimoActionStateResult)qimoactionbaseresult).getState();
					StringBuilder stringbuilder = (new StringBuilder("Result:")).append(qimoactionbaseresult.isSuccess()).append(",State:");
					if (castvideostate != null)
						s = castvideostate.toString();
					s = stringbuilder.append(s).toString();
				}
				DlnaLog.logDebug("Qimo.Service", " getDlnaCastIconState # stateResult :", s);
			}

		});
		DlnaLog.logDebug("Qimo.Service", " getDlnaCastIconState # call dlnaGetState, CastIcon keep current");
		return -100;
	}

	/**
	 * Speed is given in hundredths: 125 gives "1.25", 100 gives "1.0", 50 gives ".5" because "##"
	 * allows no integer digit.
	 */
	private String getFloatSpeedString(int i)
	{
		return (new DecimalFormat("##.0#")).format((float)i / 100F);
	}

	/**
	 * Returns -1 until the SDK start time has been recorded; after that, milliseconds since SDK
	 * start.
	 */
	private long getFoundTime()
	{
		if (mSdkStartTime <= 0L)
			return -1L;
		else
			return System.currentTimeMillis() - mSdkStartTime;
	}

	/**
	 * Returns the first box-type entry in Hashtable iteration order, which is unspecified, so with
	 * several boxes any one may come back. Returns null when there is none.
	 */
	private QimoDevicesDescInPlugin getLocalMiShareDevice()
	{
		QimoDevicesDescInPlugin qimodevicesdescinplugin;
		for (Iterator iterator = mDeviceDescTable.values().iterator(); iterator.hasNext();)
		{
			qimodevicesdescinplugin = (QimoDevicesDescInPlugin)iterator.next();
			if (DeviceUtils.isBoxType(qimodevicesdescinplugin))
				return qimodevicesdescinplugin;
		}

		qimodevicesdescinplugin = null;
		return qimodevicesdescinplugin;
	}

	/**
	 * While the video is in its initial state, this only queues a phone sync and returns -100 so
	 * the icon stays as it is; otherwise the state comes from the current video.
	 */
	private int getQimoCastIconState()
	{
		if (isVideoInit(mCurrVideo))
		{
			mIsQimoCastIconCheck = true;
			if (TextUtils.isEmpty(mDataCenter.getCallerPackage()))	{
				String pluginId = getPluginIdConfig();
				if (TextUtils.isEmpty(pluginId))
					pluginId = "player";
				mDataCenter.setCallerPackage(pluginId);
			}
			phoneSync();
			DlnaLog.logDebug("Qimo.Service", " getQimoCastIconState # Video Init, CastIcon keep current");
			return -100;
		}
		int state = getQimoCastIconStateByVideo(mCurrVideo);
		DlnaLog.logDebug("Qimo.Service", " getQimoCastIconState # CastIcon state: ", String.valueOf(state));
		return state;
	}

	private String getSession()
	{
		return (String)mPushSession.get();
	}

	/**
	 * Requires mCurrVideo to be set, which happens only after a notification has been accepted.
	 */
	private String getTargetDeviceOfCurVideo()
	{
		return mCurrVideo.targetDev;
	}

	/**
	 * Returns -1 for a null device or an unlisted device name.
	 */
	public static final int getTypeOfDevice(Device device)
	{
		int i = -1;
		if (device == null)
		{
			DlnaLog.logErrorMessage("Qimo.Service", "getTypeOfD dev is null!");
		} else
		{
			int j = device.getDeviceName();
			DlnaLog.logDebug("Qimo.Service", "getTypeOfD dN: " + j + " dV: " + device.getQiyiDeviceVersion());
			switch (j)
			{
			case 1:
				i = 7;
				break;
			case 0:
				String s = device.getDeviceType();
				String deviceModel = device.getModelDescription();
				// The order of checks decides ties: a "LANDEREL" model description wins over the type
				// checks, and a type that contains both "Dongle" and "MediaRenderer" maps to 2. A
				// type matching none of them leaves -1.
				if (!TextUtils.isEmpty(deviceModel) && deviceModel.contains("LANDEREL")) {
				    i = 1;
				} else if (s.contains("Dongle")) {
				    i = 2;
				} else if (s.contains("MediaRenderer")) {
				    i = 4;
				} else if (s.contains("Box")) {
					if (DlnaUtils.isUserDlnaDevice())
						i = 7;
					else
						i = 3;
				}
				break;
			case 2:
				i = 1;
				break;
			case 5:
				i = 9;
				break;
			case 3:
				int k = device.getDeviceVersion();
				DlnaLog.logDebug("Qimo.Service", "getTypeOfD iqiyiVersion: " + k);
				i = 6;
				// Device version 4 is the only one that changes the result, from 6 to 10.
				if (k == 4)
					i = 10;
				break;
			case 6:
				i = 12;
				break;
			default:
				break;
			}
		}
		return i;
	}

	/**
	 * Logs mCurrVideo.toString(), so mCurrVideo must not be null.
	 */
	public static QimoVideoDesc getVideoOfDevices()
	{
		DlnaLog.logDebug("Qimo.Service", "getVideoOfDevices # " + mCurrVideo.toString());
		return mCurrVideo;
	}

	public static void initDebug(Context context)
	{
		// A null context leaves both debug switches as they were.
		if (context == null)
			return;
		if (getDebugConfig(context))
		{
			Debug.on();
			DlnaLog.setEnabled(true);
		} else
		{
			Debug.off();
			DlnaLog.setEnabled(false);
		}
	}
    /**
     * Failure is only logged and the service carries on without the Mi SDK. If registerClient
     * throws, mCastNotify is already assigned but not registered.
     */
    private void initMiSdk(QimoService qimoService) {
        try {
            MiCast.getInstance().init(getApplicationContext());
            mCastNotify  = new CastNotify(qimoService);
            MiCast.getInstance().registerClient(mCastNotify);
            DlnaLog.logDebug("DLNA", "Qimo.Service", " initMiSdk init success ");
        } catch (MiCastException e) {
            e.printStackTrace();
            DlnaLog.logDebug("DLNA", "Qimo.Service", " initMiSdk init failed ");
        }
    }
	/**
	 * A null directory leaves the SDK path unset. Any exception, including one from a null mSDK,
	 * is logged and swallowed.
	 */
	private void initSdkWorkPath()
	{
		try
		{
			File file = StorageCheckor.getInternalStorageFilesDir(getApplicationContext(), "");
			String path;
			if (file != null)
			{
				path = file.getPath();
				mSDK.setExternalFilesDir(path);
				DlnaLog.logDebug("Qimo.Service", "enable # setExternalFilesDir, f=" + file + ", path=" + path);
			}
		}
		catch (Exception e)
		{
			DlnaLog.logException("Qimo.Service", "enable # catch exception: ", e);
		}
	}
	
	private boolean isDongle(Device device)
	{
		return isDongle(getTypeOfDevice(device));
	}

	private boolean isInLocalBlackListByMa(String s)
	{
		boolean flag = false;
		// Null or empty input is never blacklisted. "LEBO" matches as a case-insensitive
		// substring, while "Dlna" must match exactly, case included.
		if (TextUtils.isEmpty(s))
			DlnaLog.logWarning("Qimo.Service", " isInBlackListByMa ma is null ");
		else
		if (s.toLowerCase(Locale.US).contains("LEBO".toLowerCase(Locale.US)))
			flag = true;
		else
		if (s.equals("Dlna"))
			flag = true;
		return flag;
	}

	private boolean isLldByActionList(Device device)
	{
		if (device == null || !shouldCheckLldByActionList())
		{
			DlnaLog.logWarning("Qimo.Service", " isLldByActionList shouldCheckLldByActionList is false");
			return false;
		}
		int i = device.getRenderingControlActionCount();
		DlnaLog.logWarning("Qimo.Service", " isLldByActionList count is ", String.valueOf(i));
		// Only an exact count of 35 rendering-control actions counts as a match.
		return i == 35;
	}

	private boolean isLldByLeboDeviceInfoKey(Device device)
	{
		if (device == null || !shouldCheckLldByLeboDeviceInfoKey())
		{
			DlnaLog.logWarning("Qimo.Service", " isLldByLeboDeviceInfoKey shouldCheckLldByLeboDeviceInfoKey is false");
			return false;
		}
		// each key present sets its own decimal digit; all three must be there
		long l = 0L;
		if (device.hasUidKey())
			l = 10000L;
		if (device.hasURLBaseKey())
			l += 1000L;
		if (device.hasLeboDeviceInfoKey())
			l += 100L;
		DlnaLog.logWarning("Qimo.Service", " isLldByLeboDeviceInfoKey result is ", String.valueOf(l));
		// All three keys are needed: with only the uid and URLBase keys the sum is 11000, which
		// does not match.
		return l == 11100L;
	}

	/**
	 * mIsShouldDetect is cleared only when the map is empty or a key is already known. A null or
	 * empty value ends the whole scan, so later entries are not probed.
	 */
	private void localDetect()
	{
		Map<String, ?> deviceInfos = getDeviceInfo();
		if (deviceInfos == null || deviceInfos.isEmpty())
		{
			mIsShouldDetect = false;
			DlnaLog.logDebug("Qimo.Service", " localDetect deviceInfo is empty");
		}
		else
		{
			for (Map.Entry<String, ?>  deviceInfo: deviceInfos.entrySet())
				if (mDeviceDescTable == null || mDeviceDescTable.containsKey(deviceInfo.getKey()))
				{
					mIsShouldDetect = false;
					DlnaLog.logDebug("Qimo.Service", " localDetect mDeviceDescTable has device ");
				} else if (mSDK != null)
				{
					if (deviceInfo.getValue() == null)
					{
						DlnaLog.logWarning("Qimo.Service", " entry.getValue is null");
						return;
					}
					String s = String.valueOf(deviceInfo.getValue());
					if (TextUtils.isEmpty(s))
					{
						DlnaLog.logWarning("Qimo.Service", " info is null");
						return;
					}
					DetectDeviceInfo detectDeviceInfo = (DetectDeviceInfo)ToolsUtil.String2Object(s);
					Device device1 = new Device();
					byte abyte0[] = detectDeviceInfo.getSsdpPacketData();
					// The SSDP packet is optional; the location is passed to the SDK either way.
					if (abyte0 != null)
					{
						SSDPPacket ssdpPacket = new SSDPPacket(abyte0, abyte0.length);
						device1.setSSDPPacket(ssdpPacket);
						DlnaLog.logDebug("Qimo.Service", " localDetect SSDPPacket is : ", ssdpPacket.toString());
					}
					String location = detectDeviceInfo.getLocation();
					device1.setLocation(location);
					mSDK.localDetect(device1);
					DlnaLog.logDebug("Qimo.Service", " localDetect location is " + location);
				}

		}
	}

    /**
     * Returns false when there is no Mi share service, so the message counts as unhandled.
     */
    private boolean miShareProcess(Message message) {
        if (mMiShareService != null) {
            return mMiShareService.handleMessage(message);
        }
        return false;
    }
	/**
	 * Returns true only for an accepted "sync"/"play" notification. Any JSON error outside the
	 * mv_vs block rejects the whole message.
	 */
	private boolean parseNotify(String s)
	{
		boolean flag;
		try
		{
			// Captured before parsing; the earphone window below is measured against it.
			long l = System.currentTimeMillis();
			DlnaLog.logDebug("Qimo.Service", new Object[] {
				(new StringBuilder("parseNotify # receive: ")).append(s).toString()
			});
			if (TextUtils.isEmpty(s))
			{
				DlnaLog.logWarning("Qimo.Service", "parseNotify # empty message, ignore");
				return false;
			} else
			{
				JSONObject jsonObject = new JSONObject(s);
				s = jsonObject.optString("type", "");
				String ct = jsonObject.optString("control", "");
				DlnaLog.logDebug("Qimo.Service", (new StringBuilder("parseNotify # ")).append("type=").append(s).append(", control=").append(ct)
						.toString());
				if (s.equals("sync") && ct.equals("play"))
				{
					JSONObject valueJson = jsonObject.getJSONObject("value");
					QimoVideoDesc qimoVideoDesc = new QimoVideoDesc();
					if (valueJson.has("album_id"))
						qimoVideoDesc.albumId = valueJson.optString("album_id", "");
					if (valueJson.has("video_id"))
						qimoVideoDesc.tvId = valueJson.optString("video_id", "");
					if (valueJson.has("res"))
					{
						String resolution = valueJson.optString("res", "");
						if (!TextUtils.isEmpty(resolution))
							qimoVideoDesc.resolution = NumConvertUtils.toInt(resolution, 0x80000000);
						else
							DlnaLog.logWarning("Qimo.Service", "parseNotify # res is null");
					}
					if (valueJson.has("res_list"))
					{
						JSONArray jsonarray = valueJson.getJSONArray("res_list");
						for( int k = 0; k < jsonarray.length(); k++)
							qimoVideoDesc.allResolution.add(Integer.valueOf(jsonarray.getInt(k)));

					}
					if (valueJson.has("audiotrack_list"))
					{
						JSONArray jsonarray1 = valueJson.getJSONArray("audiotrack_list");
						for( int i1 = 0; i1 < jsonarray1.length(); i1++)
							(qimoVideoDesc.allAudioTracks).add(jsonarray1.getString(i1));

					}
					if (valueJson.has("mv_vs"))
					{
						try
						{
							JSONArray jsonarray2 = valueJson.getJSONArray("mv_vs");
							for( int j1 = 0; j1 < jsonarray2.length(); j1++)
								(qimoVideoDesc.allViews).add(jsonarray2.getString(j1));

						}
						catch (JSONException ex)
						{
							// A bad view list is dropped instead of failing the message.
							qimoVideoDesc.allViews.clear();
						}
					}
					if (valueJson.has("title"))
						qimoVideoDesc.name = valueJson.optString("title", "");
					if (valueJson.has("program_id"))
						qimoVideoDesc.programId = valueJson.optString("program_id", "");
					if (valueJson.has("channel_id"))
						qimoVideoDesc.channelId = valueJson.optString("channel_id", "");
					if (valueJson.has("collection_id"))
						qimoVideoDesc.collectionId = valueJson.optString("collection_id", "");
					if (valueJson.has("play_state"))
						qimoVideoDesc.state = valueJson.optInt("play_state", 5);
					if (valueJson.has("play_duration"))
						qimoVideoDesc.duration = valueJson.optInt("play_duration", -1);
					if (valueJson.has("vip_purchase"))
						qimoVideoDesc.needPurchase = valueJson.optBoolean("vip_purchase", false);
					if (valueJson.has("audiotrack"))
					{
						String audioTrackString = valueJson.optString("audiotrack", "");
						// Accepts a plain integer, or "n|..." where only the part before the first
						// "|" is used: "2|en" gives 2.
						if (!audioTrackString.contains("|"))
							qimoVideoDesc.audio_track = valueJson.getInt("audiotrack");
						else if (!TextUtils.isEmpty(audioTrackString))
							qimoVideoDesc.audio_track = NumConvertUtils.toInt(audioTrackString.substring(0, audioTrackString.indexOf("|")), -1);
						else
							DlnaLog.logWarning("Qimo.Service", "parseNotify # audioTrack is null");
					}
					// A missing or non-numeric mv_did gives -1.
					qimoVideoDesc.mViewId = NumConvertUtils.toInt(valueJson.optString("mv_did", ""), -1);
					if (valueJson.has("danmaku_state"))
						qimoVideoDesc.danmaku_state = valueJson.getInt("danmaku_state");
					if (valueJson.has("player_rate"))
						qimoVideoDesc.player_rate = valueJson.getDouble("player_rate");
					if (valueJson.has("feature_bitmap"))
						qimoVideoDesc.feature_bitmap = valueJson.getLong("feature_bitmap");
					if (valueJson.has("dongle_ver"))
						mDongleVer = valueJson.optInt("dongle_ver", 0);
					qimoVideoDesc.mStype = valueJson.optInt("stype", 0);
					qimoVideoDesc.danmaku_send = valueJson.optInt("danmaku_send", 0);
					// Once 20000 ms have passed since the earphone transfer began, the transfer
					// flag and start time are cleared, whatever the nested checks find.
					if (mIsInitEarphoneTransfer && l > 20000L + mEarphoneStartTime)
					{
						if (mDongleVer > 513000)
						if (valueJson.has("earphone_state") && valueJson.getInt("earphone_state") != 0)
						if (valueJson.has("earphone_ip"))
						{
							s = valueJson.getString("earphone_ip");
							// 耳机ip地址
							if (s != null && s.equals(NetworkUtil.getIpAddress(QimoApplication.getContext())))
							{

							}
						}

						mEarphoneStartTime = 0L;
						mIsInitEarphoneTransfer = false;
					}
					
					if (valueJson.has("key"))	{
						s = valueJson.optString("key", "");
						String qiyiId = QyContext.getQiyiId(QyContext.getAppContext());
						if (!qiyiId.equals(s))
						{
							DlnaLog.logDebug("Qimo.Service", (new StringBuilder("parseNotify # mismatched key, ")).append(qiyiId).append(" / ").append(s).toString());
							// A key mismatch is not rejected here. State 100 marks the video, and
							// the session check below then lets it through.
							qimoVideoDesc.state = 100;
						}
					} else
					{
						// Without a key the video is still accepted.
						DlnaLog.logWarning("Qimo.Service", "parseNotify # has NOT key, ignore");
					}
					if (valueJson.has("session"))
					{
						s = valueJson.optString("session", "");
						String localSession = getSession();
						// With no local session, any session is accepted.
						if (!TextUtils.isEmpty(localSession))
						{
							if (!localSession.equals(s))
							{
								DlnaLog.logDebug("Qimo.Service", (new StringBuilder("parseNotify # mismatched session, ")).append(localSession).append(" / ").append(s).toString());
								// A session mismatch drops the message unless the key mismatch has
								// already set state 100.
								if (qimoVideoDesc.state != 100)
								{
									DlnaLog.logDebug("Qimo.Service", "parseNotify # ignore ...");
									flag = false;
									return flag;
								}
							}
						} else
						{
							DlnaLog.logDebug("Qimo.Service", "parseNotify # local session id is null");
						}
					}
					if (valueJson.has("boss"))
					{
						String bossValueString = valueJson.getString("boss");
						if (!TextUtils.isEmpty(bossValueString))
						{
							// A non-numeric boss or ctype becomes -1.
							qimoVideoDesc.boss = NumConvertUtils.toInt(bossValueString, -1);
						} else
						{
							DlnaLog.logDebug("Qimo.Service", "parseNotify # boss is null ");
						}
					}
					if (valueJson.has("ctype")) {
						String ctypeValueString = valueJson.getString("ctype");
						if (!TextUtils.isEmpty(ctypeValueString))
						{
							qimoVideoDesc.ctype = NumConvertUtils.toInt(ctypeValueString, -1);
						} else {
							DlnaLog.logDebug("Qimo.Service", "parseNotify # ctype is null ");
						}
					}
					
					// The old offline state must be copied before mCurrVideo is replaced.
					if (mCurrVideo != null)
						qimoVideoDesc.lastOfflineState = mCurrVideo.offlineState;
					qimoVideoDesc.offlineState = valueJson.optInt("offline_state", -1);
					// The title is saved for the first video and whenever the title changes.
					if (mCurrVideo == null || !TextUtils.equals(mCurrVideo.name, qimoVideoDesc.name))
						saveVideoTitle(qimoVideoDesc.tvId, qimoVideoDesc.name);
					// Must run before mCurrVideo is reassigned, because it compares the old video
					// with the new one.
					checkUpdateQimoCastIconState(mCurrVideo, qimoVideoDesc);
					mCurrVideo = qimoVideoDesc;
					DlnaLog.logDebug("Qimo.Service", "parseNotify # ok, " + mCurrVideo.toString());
					// Once a notification reports state 1 or 2, the pending phone-sync countdown
					// is stopped.
					if ((mCurrVideo.state == 1 || mCurrVideo.state == 2) && mQimoSendPhoneSyncTask != null && mIsSendPhoneSyncTaskRunning)
					{
						mQimoSendPhoneSyncTask.stop();
						mIsSendPhoneSyncTaskRunning = false;
					}
				} else
				{
					DlnaLog.logWarning("Qimo.Service", "parseNotify # is NOT notify message, ignore");
					return false;
				}
			}

		}
		catch (Exception e)
		{
			DlnaLog.logThrowable("Qimo.Service", e);
			DlnaLog.logDebug("Qimo.Service", "parseNotify # parser is false ");
			return false;
		}
		return true;
	}

	/**
	 * Returns -1 for an empty response, a failed result, a parse error or a type other than
	 * "result", so a real timestamp of -1 cannot be told apart from failure.
	 */
	private final int parseTimestampFromResponse(String s)
	{
		if (TextUtils.isEmpty(s))
		{
			DlnaLog.logError("Qimo.Service", "parseTimestampFromResponse # response is null ");
			return -1;
		}
		try
		{
			JSONObject object = new JSONObject(s);
			if (object.getString("type").equals("result"))
			{
				JSONObject jsonObject = object.getJSONObject("value");
				if (jsonObject.getBoolean("result"))
				{
					int i = jsonObject.getInt("time_stamp");
					return i;
				}
				return -1;
			}
		}
		catch (Exception exception)
		{
			DlnaLog.logException("Qimo.Service", (new StringBuilder("parseTimestampFromResponse # String: ")).append(s).append(", exception: ").toString(),
					exception);
			return -1;
		}
		return -1;
	}

	/**
	 * Queues message 28 only while enabled; mHandler must already exist.
	 */
	private void phoneSync()
	{
		if (mEnabled)
		{
			DlnaLog.logDebug("Qimo.Service", "phoneSync # ");
			Message message = Message.obtain(mHandler, 28);
			mHandler.sendMessage(message);
			return;
		} else
		{   DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + mEnabled);
		    return;
		}
	}

	/**
	 * Returns 0 when the package info is missing or lookup throws.
	 */
	public static int pluginVersion()
	{
		try
		{
			PackageInfo packageInfo = ContextUtils.getPluginPackageInfo(QimoApplication.getContext());
			if (packageInfo != null)
			{
				DlnaLog.logDebug("Qimo.Service", (new StringBuilder("pluginVersion # pkg:")).append("com.velreren.plugin.qimo").append(", versionCode:")
						.append(packageInfo.versionCode).toString());
				return packageInfo.versionCode;
			}
			DlnaLog.logError("Qimo.Service", (new StringBuilder("pluginVersion # pkg:")).append("com.velreren.plugin.qimo").append(", info is NULL").toString());
		}
		catch (Exception e)
		{
			DlnaLog.logException("Qimo.Service", "pluginVersion # catch Exception: ", e);
		}
		return 0;
	}

	/**
	 * Reinitialises the shared object in place, so anyone holding it sees the reset; mCurrVideo
	 * must not be null.
	 */
	private void resetCurVideo()
	{
		DlnaLog.logDebug("Qimo.Service", "resetCurVideo #");
		mCurrVideo.init();
	}

	private void saveDeviceIpForBiSdk(String ipString)
	{
		DlnaLog.logDebug("Qimo.Service", "saveDeviceIpForBiSdk # ipAddress:", ipString);
		// An empty address keeps the previously stored IP.
		if (!TextUtils.isEmpty(ipString))
			DlnaUtils.setBiTvIp(ipString);
	}

	private void sendBroadcastNetworkStatus(boolean flag)
	{
		DlnaLog.logDebug("Qimo.Service", (new StringBuilder("send broadcast # network status changed, good=")).append(flag).toString());
		// The flag is sent as the string "true" or "false".
		String s = String.valueOf(flag);
		QimoEventSender.sendBroadcastEvent(new QimoBroadcastData(3, s));
	}

	private void sendBroadcastUpdateDevices(String s)
	{
		DlnaLog.logDebug("Qimo.Service", (new StringBuilder("send broadcast # devices sendList first from ")).append(s).toString());
		DlnaLog.logDebug("Qimo.Service", (new StringBuilder("send broadcast # devices (")).append(mCurrentDeviceUUID).append(")").toString());

		QimoEventSender.sendBroadcastEvent(new QimoBroadcastData(1, s));
	}

	private void sendBroadcastUpdateVideo()
	{
		DlnaLog.logDebug("Qimo.Service", "send broadcast # video");
		QimoEventSender.sendBroadcastEvent(new QimoBroadcastData(2, ""));
	}

}
