/*
 * Shared helpers for dash rate requests: picking a bit-stream mask from the device protocol,
 * formatting VIP types as repeated ut parameters, ordering rate options and reporting request
 * errors as pingbacks. DlnaRateFetcher extends it and reuses the account adapter field.
 */
package app.dlna.url;

import android.text.TextUtils;

import app.cast.CastDataCenter;

import app.vip.VipPassportAdapter;

import cast.pingback.PingbackManager;
import cast.util.DlnaLog;
import cast.util.DlnaUtils;

import hessian.Qimo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;

/**
 * @description：Dash 请求实现
 */

public class DashRequestBase {
    private static final String TAG = "m";
    protected final VipPassportAdapter account = VipPassportAdapter.getInstance();

    public void sortRates(List<CastDataCenter.RateOption> qimoRates) {
        Collections.sort(qimoRates, new RateComparator());
    }


    /**
     * Returns one of two base masks, chosen by whether the device's default protocol type is 2. On
     * either branch, is4K ORs in 0x100000000000 (bit 44). DlnaRateFetcher passes false.
     */
    protected long getBaseBitrate(QimoDevicesDesc deviceInfo, boolean is4K) {
        long bits;
        //按协议类型选择基础位流，4K 时追加 4K 位
        if(DlnaUtils.getDefaultProtocolType(deviceInfo) != 2){
            bits = 704443624456704L;
            if (is4K) {
                bits = bits | 0x100000000000L;
            }
        }else {
            bits = 704443624456192L;
            if (is4K) {
                bits = bits | 0x100000000000L;
            }
        }
        return bits;
    }

    /**
     * 获取vip等级
     */
    protected String getVipTypes() {
        String ut = account.getAllVipTypes();
        DlnaLog.logError(TAG, " vipType is : ", ut);
        if (TextUtils.isEmpty(ut)) {
            return "";
        } else {
            if (ut.contains(",")) {
                return ut.replace(",", "&ut=");
            } else {
                return ut;
            }
        }
    }
    /**
     *  Desc : 上报 dash 请求错误
     */
    public void deliverDashRequestError(String errorCode, String errorMessage, QimoDevicesDesc deviceInfo, Qimo videos, String... args) {
        if (CastDataCenter.getInstance().isQimoIconSource()) {
            DlnaLog.logError(TAG, " deliverDashRequestErr isFrom Icon ,no need send pingback");
            return;
        }
        String beginType = "3";
        String errorBeginType = args != null && args.length != 0 ? args[0] : "1";
        PingbackManager.sendCastResultPingback(errorCode, errorMessage, deviceInfo, videos, beginType, errorBeginType);
    }


    /**
     * Orders by translated code, highest first, because it subtracts the first option's code from
     * the second's.
     */
    public class RateComparator implements Comparator<CastDataCenter.RateOption> {

        @Override
        public int compare(CastDataCenter.RateOption qimoRate1, CastDataCenter.RateOption qimoRate2) {
            return  CastDataCenter.toTranslatedCode(qimoRate2.code) -  CastDataCenter.toTranslatedCode(qimoRate1.code);
        }
    }
}
