/*
 * Builds a signed "/dash" request for the video being cast to the connected DLNA device, sends it,
 * and turns the JSON reply into a playable URL, a list of rates and playback bounds kept in
 * CastDataCenter. getDlnaVideoUrl checks its inputs, builds the URL through buildDashUrl and
 * buildLiveUrlParams, keeps it in baseParams and sends it with a DlnaUrlCallback. parseResponse
 * then fills the Qimo and the shared player state and calls onVideoReady. Every failure goes
 * through notifyResult, often with buildEncodedParams as the description. The vf and messageId
 * fields are rewritten by each URL build, so they always describe the latest request.
 */
package app.dlna.url;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.velreren.baselib.security.Base64;
import com.velreren.baselib.security.MD5Algorithm;

import hessian.Qimo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cast.util.DlnaLog;
import cast.util.DlnaUtils;
import app.cast.CastDataCenter;
import app.cast.CastManager;
import app.cast.state.ErrorDescriptions;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.basecore.utils.ExceptionUtils;
import org.velreren.context.ProtectWrapper;
import org.velreren.context.QyContext;
import org.velreren.context.mode.ModeContext;
import org.velreren.context.utils.ApkInfoUtil;
import org.velreren.net.Request;
import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;
import org.velreren.video.module.icommunication.ModuleManager;

public class DlnaUrlFetcher extends DashRequestBase
{
	static final String TAG = "g";

	/**
	 * Set as a side effect of buildLiveUrlParams to "dash_" plus a UUID with its dashes removed,
	 * so each built URL gets a new id.
	 */
	String messageId = "";
	/**
	 * Verification value of the last built URL; parseResponse logs it when the reply has no
	 * "program".
	 */
	private String vf = "";
	boolean useCache = false;
	boolean live = false;
	/**
	 * Appended as JSON text after baseParams when buildEncodedParams makes an error description.
	 */
	JSONObject extraParams = null;
	/**
	 * Full request URL of the last getDlnaVideoUrl call; null before the first call or when no URL
	 * could be built.
	 */
	private String baseParams = null;
	final CastDataCenter playerState=CastDataCenter.getInstance();

	/**
	 * Maps an empty id, or the text "null" in any case, to "" so the query never carries a literal
	 * "null" uid.
	 */
	private String getUserId()
	{
		String uid = account.getUserId();
		if (TextUtils.isEmpty(uid) || "null".equalsIgnoreCase(uid))
		{
			uid = "";
		}
		return uid;
	}

	/**
	 * Returns null when there is nothing to encode, for example before any request when baseParams
	 * and extraParams are both null; otherwise the Base64 of the URL plus the extra JSON, using
	 * the platform default charset.
	 */
	final String buildEncodedParams()
	{
		String params;
		if (extraParams == null)
		{
			params = baseParams;
		} else
		{
			params = baseParams + extraParams.toString();
		}
		if (TextUtils.isEmpty(params))
		{
			return null;
		}
		return Base64.encodeToString(params.getBytes(), 2);
	}

	/**
	 * The fingerprint module's result is cast to String and sent as "dfp", which is only added
	 * outside Taiwan mode.
	 */
	private String getFingerprint()
	{
		FingerPrintExBean param = new FingerPrintExBean(101);
		param.context = QyContext.getAppContext();
		return (String) ModuleManager.getInstance().getFingerPrintModule().getDataFromModule(param);

	}

	/**
	 * Sends 8 only when the device's upc type is not 2 and 4K push is disabled; for example a type
	 * 2 device always gets 0.
	 */
	private long getFt4Value(QimoDevicesDesc device)
	{
		return DlnaUtils.getDeviceUpcType(device) != 2 && DlnaUtils.isDlnaPush4KAbilityDisabled() ? 8 : 0;
	}

	/**
	 * Keeps one option per alternate code, so when two rates map to the same alternate code the
	 * later one in the list replaces the earlier. Null entries are skipped, and the result is
	 * ordered by sortRates. A null or empty input returns an immutable empty list, so callers must
	 * not add to it.
	 */
	private List<CastDataCenter.RateOption> filterRateByName(List<CastDataCenter.RateOption> list)
	{

		if (list == null || list.size() == 0)
		{
			DlnaLog.logWarning(TAG, " filterRateByName list is null ");
			return Collections.emptyList();
		}
		Map<Integer, CastDataCenter.RateOption> map = new HashMap<>();
		for (CastDataCenter.RateOption videoRate : list)
		{
			if (videoRate != null)
			{
				int filterCode = CastDataCenter.getAlternateCode(videoRate.code);
				map.put(filterCode, videoRate);
			}
		}
		ArrayList<CastDataCenter.RateOption> arrayList = new ArrayList<>();
		arrayList.addAll(map.values());
		sortRates(arrayList);
		return arrayList;
	}

	/**
	 * A video without a tv_id yields null, which getDlnaVideoUrl reports with code 200001.
	 */
	private String buildDashUrl(@NonNull Qimo video, boolean isRetry, String time, @NonNull QimoDevicesDesc device, boolean usebaseDataByRate)
	{
		String tv_id = video.getTv_id();
		if (TextUtils.isEmpty(tv_id))
		{
			return null;
		}
		return buildLiveUrlParams(tv_id, getRateLabel(video.getResolution()), time, device, isRetry, usebaseDataByRate);
	}

	public void setLive(boolean live)
	{
		this.live = live;
	}

	/**
	 * Sends 160 unless the device's default protocol type is 2, in which case 0.
	 */
	private long getQualityFlag(QimoDevicesDesc device)
	{
		return DlnaUtils.getDefaultProtocolType(device) != 2 ? 160 : 0;
	}

	/**
	 * Signs the query through the native ProtectWrapper. UnsatisfiedLinkError is caught as well,
	 * so a missing native library gives an empty vf and the URL ends with "vf=" instead of
	 * crashing.
	 */
	private String computeVerification(String queryWithoutVf, String secStr)
	{
		String vfSC = "";
		try
		{
			vfSC = ProtectWrapper.getQdvf(QyContext.getAppContext(), queryWithoutVf, secStr);
		} catch (Exception e)
		{
			ExceptionUtils.printStackTrace(e);
		} catch (UnsatisfiedLinkError e)
		{
			ExceptionUtils.printStackTrace(e);
		}
		if (TextUtils.isEmpty(vfSC))
			vfSC = "";
		return vfSC;
	}

	/**
	 * Converts the cast resolution to the bid sent in the query through toQimoRate.
	 */
	private String getRateLabel(int resolution)
	{
		int bid = CastDataCenter.toQimoRate(resolution);
		if (CastDataCenter.isHighRate(resolution))
		{
			return String.valueOf(bid);
		}
		return String.valueOf(bid);
	}

	/**
	 * One timestamp t is taken at the start, so ve and the default "tm" value share the same
	 * millisecond value.
	 */
	private String buildLiveUrlParams(String tv_id, String bid, String time, QimoDevicesDesc device, boolean isRetry, boolean usebaseDataByRate)
	{
		String url;// 拼接请求url
		long t;//终端系统时间
		t = System.currentTimeMillis();
		String uid = getUserId();  //用户id

		String vt = getVipTypes();  //会员类型

		String k_uid = QyContext.getQiyiId(QyContext.getAppContext());

		String vid = "";  //视频vid
		String src;//数据源

		String ori = "sys";
		String locale;//语言
		String bType = "2";
		String cf = "0"; //cf值
		String liveId = "0"; //直播id
		String pt = "0";
		String k_tag = "1";
		int rs = 0;
		int ps = 0;
		int ost = 0;

		String k_from = "CENTER";
		long k_ft1;
		long k_ft2;
		long k_ft4;
		long k_ft5;
		long k_ft7;
		String vt_prot = "dlna";
		String ct = "0";
		String messageid = messageId = "dash_" + UUID.randomUUID().toString().replaceAll("-", "");
		String qd_v = "s1";

		// The package check and Taiwan mode together pick one of four k_src and src pairs; Taiwan
		// mode also switches the locale to zh_tw.
		boolean plugin = ApkInfoUtil.isQiyiPackage(QyContext.getAppContext());
		String k_src;
		//当前版本
		String ver = QyContext.getClientVersion(QyContext.getAppContext());

		if (plugin)
		{
			if (!ModeContext.isTaiwanMode())
			{
				k_src = "02022001010000000000";
				src = "02022001010000000000" + "-04000000001000000000-01";
				locale = "zh_cn";
			} else
			{
				k_src = "02022001010010000000";
				src = "02022001010010000000" + "-04000000001010000000-01";
				locale = "zh_tw";
			}
		} else
		{
			if (!ModeContext.isTaiwanMode())
			{
				k_src = "02022001020000000000";
				src = "02022001020000000000" + "-04000000001000000000-01";
				locale = "zh_cn";
			} else
			{
				k_src = "02022001020010000000";
				src = "02022001020010000000" + "-04000000001010000000-01";
				locale = "zh_tw";
			}
		}
		// ve: md5 of tvid, time and qiyi id
		String ve = MD5Algorithm.md5(tv_id + t + k_uid);

		// getBaseBitrate comes from DashRequestBase and depends on whether the mp4 data mode was
		// asked for.
		k_ft1 = getBaseBitrate(device, usebaseDataByRate);

		k_ft2 = getQualityFlag(device);

		k_ft4 = getFt4Value(device);

		k_ft5 = getFt5Value();

		k_ft7 = getFt7Value();

		// vf is computed over exactly this string, so adding, removing or reordering parameters
		// changes what gets signed. Values are appended without URL encoding. "tm" uses the
		// caller's time when it is non-empty and otherwise falls back to t.
		StringBuilder dashSB = new StringBuilder("/dash?")
				.append("tvid").append('=').append(tv_id).append('&')
				.append("bid").append('=').append(bid).append('&')
				.append("vid").append('=').append(vid).append('&')
				.append("abid").append('=').append("0").append('&')
				.append("src").append('=').append(src).append('&')
				.append("vt").append('=').append(bType).append('&')
				.append("rs").append('=').append(rs).append('&')
				.append("uid").append('=').append(uid).append('&')
				.append("ut").append('=').append(vt).append('&')
				.append("ori").append('=').append(ori).append('&')
				.append("ps").append('=').append(ps).append('&')
				.append("rs").append('=').append("0").append('&')
				.append("ve").append('=').append(ve).append('&')
				.append("messageId").append('=').append(messageid).append('&')
				.append("ost").append('=').append(ost).append('&')
				.append("tm").append('=').append(TextUtils.isEmpty(time) ? t : time).append('&')
				.append("qd_v").append('=').append(qd_v).append('&')
				.append("k_uid").append('=').append(k_uid).append('&')
				.append("pt").append('=').append(pt).append('&')
				.append("lid").append('=').append(liveId).append('&')
				.append("cf").append('=').append(cf).append('&')
				.append("ct").append('=').append(ct).append('&')
				.append("locale").append('=').append(locale).append('&')
				.append("k_src").append('=').append(k_src).append('&')
				.append("k_ver").append('=').append(ver).append('&')
				.append("k_from").append('=').append(k_from).append('&')
				.append("k_tag").append('=').append(k_tag).append('&')
				.append("k_ft1").append('=').append(k_ft1).append('&')
				.append("k_ft2").append('=').append(k_ft2).append('&')
				.append("k_ft4").append('=').append(k_ft4).append('&')
				.append("k_ft5").append('=').append(k_ft5).append('&')
				.append("k_ft7").append('=').append(k_ft7).append('&')
				.append("vt_prot").append('=').append(vt_prot);
		// The retry marker is added before signing, so it is covered by vf.
		if (isRetry)
		{
			dashSB.append('&')
					.append("k_err_retries").append('=').append("1");
		}
		// The fingerprint is also appended before signing and is only sent outside Taiwan mode.
		if (!ModeContext.isTaiwanMode())
			dashSB.append('&').append("dfp").append('=').append(getFingerprint());
		String contents = dashSB.toString();
		// Only the path and query from "/dash?" onward are signed; the host and the vf parameter
		// itself are not part of the input.
		vf = computeVerification(contents, "YOUR_VF_KEY");
		// The host can be overridden with the system property qimo.cache.host; because the host is
		// not signed, overriding it leaves vf unchanged.
		url = new StringBuilder(System.getProperty("qimo.cache.host", "https://cache.video.example")).append(contents).append('&').append("vf").append('=').append(vf).toString();
		DlnaLog.logDebug(TAG, "generate buildLiveUrlParams build url = ", url);
		return url;
	}

	/**
	 * Chooses the JSON sent in the "prio" header. A stream type of 2 on a device whose protocol
	 * type is not 2 gives [{"dr":2}]. A 4K-only rate gives [{"dr":-1}]. Everything else gives
	 * [{"dr":-1,"code":2}].
	 */
	private String getPriorityHeader(int resolution, QimoDevicesDesc device)
	{

		if (CastDataCenter.getStreamType(resolution) == 2 && DlnaUtils.getDefaultProtocolType(device) != 2)
			return "[{\"dr\":2}]";
		else if (CastDataCenter.is4kOnlyRate(resolution))
			return "[{\"dr\":-1}]";
		else
			return "[{\"dr\":-1,\"code\":2}]";
	}

	/**
	 * Validates the video before the device, so when both are null the error is 200026 and not
	 * 210000.
	 */
	public void getDlnaVideoUrl(Qimo video, RateCallback callback, boolean isRetry, String time, boolean usebaseDataByRate)
	{
		QimoDevicesDesc device = CastManager.getInstance().getConnectedDevice();
		if (video == null)
		{
			DlnaLog.logError(TAG, "getDlnaVideoUrl # video null");
			String errorCode = ErrorDescriptions.buildFullErrorCode("200026", device, "1");
			notifyResult(errorCode, "parameter video is null", device, video, callback);
			return;
		}
		if (device == null)
		{
			DlnaLog.logError(TAG, "getDlnaVideoUrl # device null");
			String errorCode = ErrorDescriptions.buildFullErrorCode("210000", null, "1");
			notifyResult(errorCode, "parameter device is null", device, video, callback);
			return;
		}
		String url = buildDashUrl(video, isRetry, time, device, usebaseDataByRate);
		// Stored before the empty check, so a failed build leaves baseParams null and later error
		// descriptions reflect that.
		baseParams = url;
		if (TextUtils.isEmpty(url))
		{
			DlnaLog.logError(TAG, "getDlnaVideoUrl # buildUrlParams null");
			String errorCode = ErrorDescriptions.buildFullErrorCode("200001", device, "1");
			notifyResult(errorCode, " tvid is :" + video.tv_id, device, video, callback);
			return;
		}
		// The auth cookie goes in the "pck" header. disableAutoAddParams keeps the query exactly
		// as it was signed.
		String vip = account.getAuthCookie();
		Request<JSONObject> request = new Request.Builder()
				.url(url)
				.addHeader("protocol", "http")
				.addHeader("pck", vip)
				.addHeader("prio", getPriorityHeader(video.getResolution(), device))
				.disableAutoAddParams()
				.build(JSONObject.class);
		// The reply is handled asynchronously by a DlnaUrlCallback that holds this fetcher, the
		// device, the video, the callback and both flags.
		request.sendRequest(new DlnaUrlCallback(this, device, video, callback, usebaseDataByRate, isRetry));
	}

	/**
	 * Fails in this order: a null response gives 200024, a null video 200025, and a missing
	 * "program" 200027, each ending the parse through notifyResult.
	 */
	void parseResponse(JSONObject response, Qimo qimoVideo, RateCallback callback, QimoDevicesDesc device, boolean usebaseDataByRate)
	{

		if (response == null)
		{
			DlnaLog.logError(TAG, "parseResponse # data is null ");
			String errorCode = ErrorDescriptions.buildFullErrorCode("200024", device, "1");
			notifyResult(errorCode, "parameter json data in is null", device, qimoVideo, callback);
			return;
		}
		if (qimoVideo == null)
		{
			DlnaLog.logError(TAG, "parseResponse # qimoVideo is null ");
			String errorCode = ErrorDescriptions.buildFullErrorCode("200025", device, "1");
			notifyResult(errorCode, "parameter json data in is null", device, null, callback);
			return;
		}
		JSONObject program = response.optJSONObject("program");
		if (program == null)
		{
			StringBuffer sb = new StringBuffer();
			sb.append("Dash response json program is null").append(" vf is : ").append(vf);
			DlnaLog.logError(TAG, "parseResponse # program is null and errorDesc is : ", sb);
			String errorCode = ErrorDescriptions.buildFullErrorCode("200027", device, "1");
			String errorDesc = buildEncodedParams();
			notifyResult(errorCode, errorDesc, device, qimoVideo, callback);
			return;
		}
		JSONArray jsonArray = program.optJSONArray("video");
		int ss = 0;
		int t = 0;

		List<CastDataCenter.RateOption> videoRateArrayList = new ArrayList<>();
		List<Integer> mp4RateList = new ArrayList<>();

		try
		{
			// A missing "video" array means no iterations, and entries that are not objects are
			// skipped.
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++)
			{
				if (jsonArray.get(i) == null || !(jsonArray.get(i) instanceof JSONObject))
				{
					continue;
				}

				JSONObject videoObj = jsonArray.getJSONObject(i);
				// Only entries whose "_selected" is the string "true" set the duration, URL and
				// resolution; if several are selected, the last one wins.
				String selected = videoObj.optString("_selected", "false");
				int dr = videoObj.optInt("dr", -1);
				int bid = videoObj.optInt("bid");
				//筛选出选中的
				if ("true".equals(selected))
				{
					ss = videoObj.optInt("duration", 0);
					String m3u8Url;
					// The mp4 data mode reads "mp4Url" and the normal mode reads "url".
					if (usebaseDataByRate)
					{
						m3u8Url = videoObj.optString("mp4Url");
					} else
					{
						m3u8Url = videoObj.optString("url");
					}
					int s = videoObj.optInt("s", -1);
					// An "s" value of 1 on the selected entry is treated as a failure (200028).
					if (s == 1)
					{
						DlnaLog.logError(TAG, "parseResponse # s == 1 and url is : ", m3u8Url);
						String errorCode = ErrorDescriptions.buildFullErrorCode("200028", device, "1");
						String errorDesc = buildEncodedParams();
						notifyResult(errorCode, errorDesc, device, qimoVideo, callback);
						return;
					}
					if (TextUtils.isEmpty(m3u8Url))
					{
						DlnaLog.logError(TAG, "parseResponse # url is null and s is :  ", s);
						String errorCode = ErrorDescriptions.buildFullErrorCode("200029", device, "1");
						String errorDesc = buildEncodedParams();
						notifyResult(errorCode, errorDesc, device, qimoVideo, callback);
						return;
					}
					qimoVideo.setM3u8Url(m3u8Url);
					// toCastCode combines bid with dr, where dr defaults to -1 when absent.
					int codeRate = CastDataCenter.toCastCode(bid, dr);
					qimoVideo.setResolution(codeRate);
					int mt = videoObj.optInt("mt", -1);
					DlnaLog.logError(TAG, "parseResponse # mt:", mt, ",m3u8 url is ", m3u8Url);
				}
				// every entry, selected or not, is also collected as a rate
				if (usebaseDataByRate)
				{
					int videoRate = CastDataCenter.toCastCode(bid, dr);
					if (CastDataCenter.isSpecialCode(videoRate))
					{
						DlnaLog.logError(TAG, " drop rate is ", videoRate);
						continue;
					}
					mp4RateList.add(videoRate);
					DlnaLog.logError(TAG, " videoRate is : ", videoRate);
				} else
				{
					CastDataCenter.RateOption rateOption = new CastDataCenter.RateOption();
					rateOption.code = CastDataCenter.toCastCode(bid, dr);
					rateOption.label = videoObj.optString("vid");
					int cur_s = videoObj.optInt("s", -1);
					// An entry counts as enabled only when it has an "s" value; "s" also becomes
					// its index. "vut" becomes the values array, or null when it is missing.
					rateOption.setEnabled(cur_s != -1);
					int vut[] = null;
					JSONArray vutArray = videoObj.optJSONArray("vut");
					if (vutArray != null)
					{
						vut = new int[vutArray.length()];
						for (int k = 0; k < vutArray.length(); k++)
						{
							vut[k] = vutArray.optInt(k);
						}
					}
					rateOption.setIndex(cur_s);
					rateOption.setValues(vut);
					if (CastDataCenter.isSpecialCode(rateOption.code))
					{
						DlnaLog.logError(TAG, " drop rate is ", rateOption.code);
						continue;
					}
					videoRateArrayList.add(rateOption);
					DlnaLog.logError(TAG, " videoRate is : ", rateOption.code, " vut is : ", Arrays.toString(vut));
				}

			}

		} catch (JSONException e)
		{
			DlnaLog.logError(TAG, e);
			ExceptionUtils.printStackTrace(e);
			String errorCode = ErrorDescriptions.buildFullErrorCode("200015", device, "1");
			notifyResult(errorCode, getErrorMessage(e), device, qimoVideo, callback);
		}
		// The rate list is deduplicated and sorted before the URL check, but it is only stored
		// when parsing gets past the "p" check.
		List<CastDataCenter.RateOption> sortedList = filterRateByName(videoRateArrayList);
		// no selected stream provided a url
		if (TextUtils.isEmpty(qimoVideo.getM3u8Url()))
		{
			// Reached when no entry was selected, or a selected one was skipped, so the video
			// still has no URL.
			String errorCode = ErrorDescriptions.buildFullErrorCode("200030", device, "1");
			String errorDesc = buildEncodedParams();
			notifyResult(errorCode, errorDesc, device, qimoVideo, callback);
			return;
		}

		// Paid preview applies only when both "prv" and "previewType" are "1". previewTime is in
		// minutes, so a previewTime of 6 gives t = 360 seconds. When either value is empty, the
		// connected flag is left as it was.
		JSONObject bossObj = response.optJSONObject("boss_ts");
		if (bossObj != null)
		{
			JSONObject data = bossObj.optJSONObject("data");
			if (data != null)
			{
				String prv = data.optString("prv");
				String previewType = bossObj.optString("previewType");
				DlnaLog.logDebug(TAG, "parser dlan video prv :", prv, "previewType : ", previewType);
				if (!TextUtils.isEmpty(prv) && !TextUtils.isEmpty(previewType))
				{
					qimoVideo.setPrv(prv);
					qimoVideo.setPrviewType(previewType);
					if ("1".equals(prv) && "1".equals(previewType))
					{
						DlnaLog.logDebug(TAG, "current dlan video need purchase");
						t = bossObj.optInt("previewTime") * 60; //时间戳单位为分钟
						playerState.setConnected(true);//当前是否付费内容
						int tipType = data.optInt("tip_type");
						DlnaLog.logDebug(TAG, "current dlan video tipType :", tipType);
						playerState.setSliceIndex(tipType);
					} else
					{
						DlnaLog.logDebug(TAG, "current dlan video not need purchase");
						playerState.setConnected(false);
					}
				}
			}

		}

		// A reply without the "p" policy object fails with 200031 after the URL was already set on
		// the video.
		JSONObject policy = response.optJSONObject("p");
		if (policy == null)
		{
			String errorCode = ErrorDescriptions.buildFullErrorCode("200031", device, "1");
			String errorDesc = buildEncodedParams();
			notifyResult(errorCode, errorDesc, device, qimoVideo, callback);
			return;
		}
		// A negative "bt" is clamped to 0, and "et" falls back to the duration ss when it is
		// absent or negative. For example, bt -5, no et and a duration of 1200 store 0, 1200000
		// and 1200000 ms.
		int h = policy.optInt("bt", 0);
		if (h < 0)
		{
			h = 0;
		}
		int d = ss;
		int d2 = policy.optInt("et", d);
		if (d2 < 0)
		{
			d2 = d;
		}
		DlnaLog.logInfo(TAG, "parseResponse # h : ", h, " d : ", d, " t : ", d2, " p : ", t);
		playerState.setSourceType(h * 1000);//单位改成毫秒
		playerState.setConnectMode(d2 * 1000);//单位改成毫秒
		playerState.setDuration(d * 1000); //片长
		// In paid preview the stored duration is replaced by the preview length t, converted to
		// milliseconds.
		if (playerState.isConnected())
		{//当前是付费视频
			playerState.setDuration(t * 1000);
		}
		playerState.setRateOptions(sortedList);
		playerState.setQimo(qimoVideo, "getDlnaVideoUrl");
		// The mp4 data mode also stores the plain rate codes and asks CastRequestProcessor to load
		// rates for this video.
		if (usebaseDataByRate)
		{
			playerState.setRateCodes(mp4RateList);
			CastRequestProcessor.getInstance().getRatesAndUpdateDataCenter(qimoVideo);
		}
		if (callback != null)
		{
			callback.onVideoReady(qimoVideo);
		}
	}

	/**
	 * Puts the cause's toString in front of the message. Text longer than 102400 characters is cut
	 * to its first 102399, and a null throwable gives "".
	 */
	String getErrorMessage(Throwable th)
	{
		String message;
		if (th != null)
		{
			if (th.getCause() != null)
			{
				message = th.getCause().toString() + th.getMessage();
			} else
			{
				message = th.getMessage();
			}
			if (!TextUtils.isEmpty(message) && message.length() > 100 * 1024)
			{
				message = message.substring(0, 100 * 1024 - 1);
			}
		} else
		{
			message = "";
		}
		return message;
	}

	/**
	 * Reports the error through deliverDashRequestError first, then tells the callback when there
	 * is one.
	 */
	void notifyResult(String error, String errorDesc, QimoDevicesDesc device, Qimo video, RateCallback callback)
	{
		deliverDashRequestError(error, errorDesc, device, video);
		if (callback != null)
			callback.onError(error);
	}

	public void setUseCache(boolean useCache)
	{
		this.useCache = useCache;
	}

	/**
	 * Fixed values sent as k_ft5 and k_ft7 on every request.
	 */
	private long getFt5Value()
	{
		return 33;
	}

	private long getFt7Value()
	{
		return 512;
	}

}
