/*
 * Wraps the passport and pay modules behind one lazily created instance. Callers use it to read
 * login and VIP state, to decide whether a rate option still needs buying, and to launch pay,
 * coupon, login and sports-membership pages. Most state reads go through getPassportApi, which
 * looks up the passport API from the v2 module manager on every call. User info, the flag query,
 * logout and all pay actions instead send an exchange bean to a module from the icommunication
 * module manager. getVipTypeIds turns the comma-separated VIP type list into ints, and
 * isProductAvailable uses that list.
 */
package app.vip;

import cast.util.DlnaLog;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import app.cast.CastDataCenter;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.video.qyplayersdk.adapter.IPassportAdapter;
import com.velreren.baselib.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.pay.thirdparty.bean.PayExBean;
import org.velreren.video.module.api.passport.IPassportApiV2;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.v2.ModuleManager;
import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.router.ActivityRouter;

public class VipPassportAdapter implements IPassportAdapter {
    private final static String logTag = "b";
    private final String superiorSportType = "18";

    /**
     * The JVM initializes this holder the first time getInstance reads it, so the instance is
     * built once and only on first use.
     */
    private static final class InstanceHolder {
        private static final VipPassportAdapter INSTANCE = new VipPassportAdapter();
    }

    private VipPassportAdapter() {
    }

    /**
     * Looks up the passport API on every call rather than caching it, so each read reflects
     * whatever the module manager holds at that moment.
     */
    private IPassportApiV2 getPassportApi() {
        return (IPassportApiV2) ModuleManager.getModule("passport", IPassportApiV2.class);
    }

    public static VipPassportAdapter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns null when VIP is suspended or no types are listed. Otherwise each comma-separated
     * entry is parsed, with unparsable entries becoming -1; for example "1,4,x" yields [1, 4, -1]
     * and "7" yields [7].
     */
    public int[] getVipTypeIds() {
        if (isVipSuspended()) {
            return null;
        }
        String allVipTypes = getAllVipTypes();
        if (TextUtils.isEmpty(allVipTypes)) {
            return null;
        }
        int[] ids = null;
        if (allVipTypes.contains(",")) {
            String[] split = allVipTypes.split(",");
            ids = new int[split.length];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = StringUtils.toInt(split[i], -1);
            }
        } else {
            ids = new int[1];
            ids[0] = StringUtils.toInt(allVipTypes, -1);
        }
        return ids;
    }

    public boolean isSuperiorSportVip() {
        return getPassportApi().isVipVaildByType("18");
    }

    /**
     * Returns false for a null or disabled option or one with no product codes. Returns true when
     * the user has no VIP types. Otherwise it returns false as soon as any held type appears among
     * the codes. For example, codes [1, 4] with types [4] give false, and with types [3] give
     * true.
     */
    public boolean isProductAvailable(CastDataCenter.RateOption rateOption) {
        if (rateOption == null || !rateOption.isEnabled()) {
            return false;
        }
        int[] productCodes = rateOption.getValues();
        if (productCodes == null || productCodes.length <= 0) {
            return false;
        }
        int[] vipTypeIds = getVipTypeIds();
        if (vipTypeIds == null || vipTypeIds.length <= 0) {
            return true;
        }
        for (int vipTypeId : vipTypeIds) {
            if (containsType(productCodes, vipTypeId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Linear scan; returns false for a null or empty array.
     */
    private boolean containsType(int[] allProductCodeTypeIds, int targetTypeId) {
        if (allProductCodeTypeIds == null || allProductCodeTypeIds.length <= 0) {
            return false;
        }
        for (int i = 0; i < allProductCodeTypeIds.length; i++) {
            if (allProductCodeTypeIds[i] == targetTypeId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a pay bean with action code 107 and fromtype 50000. rseat goes into fr and blockId
     * into fc.
     */
    public void sendPurchaseRequest(String pid, String continueCode, String albumId, String rseat, String blockId, Object... extras) {
        ICommunication passportModule = org.velreren.video.module.icommunication.ModuleManager.getInstance().getPayModule();
        PayExBean payExBean = PayExBean.obtain(107);
        payExBean.pid = pid;
        payExBean.serviceCode = continueCode;
        payExBean.albumId = albumId;
        payExBean.fromtype = 50000;
        payExBean.fr = rseat;
        payExBean.fc = blockId;
        // Only the first extra is used, and only when it is a non-empty String; any further extras
        // are ignored.
        if (!StringUtils.isEmptyArray(extras, 1) && extras[0] instanceof String) {
            String temp = extras[0].toString();
            if (!TextUtils.isEmpty(temp)) {
                payExBean.test = temp;
            }
        }
        // Inside the host process the bean goes straight to the pay module; from any other process
        // it is routed to the host process's module.
        if (org.velreren.video.module.icommunication.ModuleManager.getInstance().isHostProcess()) {
            passportModule.sendDataToModule(payExBean);
        } else {
            passportModule.sendDataToHostProcessModule(payExBean);
        }
    }

    /**
     * Same field mapping and process routing as sendPurchaseRequest, but with action code 100.
     */
    public void sendPayOrderRequest(String pid, String continueCode, String albumId, String rseat, String blockId, Object... extras) {
        ICommunication passportModule = org.velreren.video.module.icommunication.ModuleManager.getInstance().getPayModule();
        PayExBean payExBean = PayExBean.obtain(100);
        payExBean.pid = pid;
        payExBean.serviceCode = continueCode;
        payExBean.albumId = albumId;
        payExBean.fromtype = 50000;
        payExBean.fr = rseat;
        payExBean.fc = blockId;
        if (!StringUtils.isEmptyArray(extras, 1) && extras[0] instanceof String) {
            String temp = extras[0].toString();
            if (!TextUtils.isEmpty(temp)) {
                payExBean.test = temp;
            }
        }
        if (org.velreren.video.module.icommunication.ModuleManager.getInstance().isHostProcess()) {
            passportModule.sendDataToModule(payExBean);
        } else {
            passportModule.sendDataToHostProcessModule(payExBean);
        }
    }

    /**
     * Renewal request with action code 115. Here the parameter the fills fr and rn fills fc, and
     * there is no extras handling.
     */
    public void sendRenewRequest(String pid, String continueCode, String albumId, String the, String rn) {
        ICommunication passportModule = org.velreren.video.module.icommunication.ModuleManager.getInstance().getPayModule();
        PayExBean payExBean = PayExBean.obtain(115);
        payExBean.pid = pid;
        payExBean.serviceCode = continueCode;
        payExBean.albumId = albumId;
        payExBean.fromtype = 50000;
        payExBean.fr = the;
        payExBean.fc = rn;
        if (org.velreren.video.module.icommunication.ModuleManager.getInstance().isHostProcess()) {
            passportModule.sendDataToModule(payExBean);
        } else {
            passportModule.sendDataToHostProcessModule(payExBean);
        }
    }

    @UiThread
    public void jumpToCouponNative(Context context, int i) {
        ICommunication module = org.velreren.video.module.icommunication.ModuleManager.getInstance().getPayModule();
        PayExBean obtain = PayExBean.obtain(110);
        obtain.context = context;
        obtain.isFromMyTab = false;
        obtain.partner = "player";
        obtain.fromtype = i;
        obtain.fr = "W-VIP-0002";
        obtain.fc = "a38a0fc3dcfde5dd";
        module.sendDataToModule(obtain);
    }

    @UiThread
    public void toLoginActivity(@NonNull Context context, String rpage, String block, String rseat, boolean isFreePlayMode) {
        if (context == null) {
            return;
        }
        QYIntent qyIntent = new QYIntent("iqiyi://router/passport/lite");
        qyIntent.withParams("actionid", 1);
        qyIntent.withParams("actionid", 1);
        qyIntent.withParams("snhm", true);
        qyIntent.withParams("rpage", rpage);
        qyIntent.withParams("block", block);
        qyIntent.withParams("rseat", rseat);
        String plug = isFreePlayMode ? "212" : "211";
        qyIntent.withParams("plug", plug);
        DlnaLog.logDebug(logTag, " toLoginActivity rpage = ", rpage, " block = ", block, " rseat = ", rseat, " plug = ", plug);
        ActivityRouter.getInstance().start(context, qyIntent);
    }

    /**
     * Sends passport action 201 to the passport module.
     */
    public void logout() {
        ICommunication passportModule = org.velreren.video.module.icommunication.ModuleManager.getInstance().getPassportModule();
        PassportExBean exBean = PassportExBean.obtain(201);
        passportModule.sendDataToModule(exBean);
    }

    public String getUserName() {
        return getPassportApi().getUserName();
    }

    public String getAuthCookie() {
        return getPassportApi().getAuthcookie();
    }

    public boolean isPlatinumVip() {
        return getPassportApi().isBaijinVip();
    }

    public boolean isGoldVip() {
        return getPassportApi().isHuangjinVip();
    }

    public boolean isSilverVip() {
        return getPassportApi().isBaiyinVip();
    }

    /**
     * Checks in order gold, tennis, platinum, fun, sport, then student, and stops at the first
     * true; each check is a separate passport lookup. Silver and Taiwan status do not count here.
     */
    public boolean isVip() {
        return isGoldVip() || isTennisVip() || isPlatinumVip() || isFunVip() || isSportVip() || isStudentVip();
    }

    public boolean isFunVip() {
        return getPassportApi().isFunVip();
    }

    public boolean isTennisVip() {
        return getPassportApi().isTennisVip();
    }

    public boolean isSportVip() {
        return getPassportApi().isSportVip();
    }

    public boolean isStudentVip() {
        return getPassportApi().isStudentVip();
    }

    public String getVipDeadline() {
        return getPassportApi().getVipDeadline();
    }

    public boolean isVipValid() {
        return getPassportApi().isVipValid();
    }

    /**
     * Returns the same result as isVipValid.
     */
    public boolean isValidVip() {
        return getPassportApi().isVipValid();
    }

    public String getVipLevel() {
        return getPassportApi().getVipLevel();
    }

    public String getUserId() {
        return getPassportApi().getUserId();
    }

    public String getAgentType() {
        return getPassportApi().getAgentType();
    }

    public String getUserIcon() {
        return getPassportApi().getUserIcon();
    }

    public String getAllVipTypes() {
        return getPassportApi().getAllVipTypes();
    }

    public int getLoginType() {
        return getPassportApi().getLoginType();
    }

    public boolean isTaiwanVip() {
        return getPassportApi().isTaiwanVip();
    }

    public boolean isLogin() {
        return getPassportApi().isLogin();
    }

    /**
     * Casts whatever the module returns for action 101; a non-UserInfo object throws
     * ClassCastException, while null passes through.
     */
    public UserInfo getUserInfo() {
        Object obj = org.velreren.video.module.icommunication.ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(101));
        return (UserInfo) obj;
    }

    /**
     * Returns the same result as isTaiwanVip.
     */
    public boolean isTWVip() {
        return getPassportApi().isTaiwanVip();
    }

    /**
     * Always false, whatever the passport state.
     */
    public boolean isLiteVip() {
        return false;
    }

    public boolean isChildenVip() {
        return false;
    }

    /**
     * Queries action 250 and returns false unless the module answers with a Boolean true.
     */
    public boolean isPassportFlagSet() {
        Object obj = org.velreren.video.module.icommunication.ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(250));
        if (obj instanceof Boolean) {
            return ((Boolean) obj).booleanValue();
        }
        return false;
    }

    public boolean isVipSuspended() {
        return getPassportApi().isVipSuspended();
    }

    /**
     * Builds a JSON router request with a nested biz_params object and starts it as a string. The
     * two initParams strings differ only in the isShowMemOnly value, and payType 0 or 1 picks the
     * first.
     */
    public void openSportsVipPage(Context context, int payType) {
        try {
            String initParam = (payType == 0 || payType == 1) ? "%7BisLive%3A0%2CisShowMemOnly%3A1%2CqyId%3A238729374%7D" : "%7BisLive%3A0%2CisShowMemOnly%3A0%2CqyId%3A238729374%7D";
            JSONObject bossData = new JSONObject();
            bossData.put("biz_id", "100");
            bossData.put("plugin", "qiyibase");
            JSONObject bossParamsData = new JSONObject();
            bossParamsData.put("biz_sub_id", "106");
            bossParamsData.put("biz_params", "bizId=xinying&componentName=TYSingleMatchShopPage");
            bossParamsData.put("biz_dynamic_params", "initParams=" + initParam);
            bossParamsData.put("biz_extend_params", "");
            bossParamsData.put("biz_statistics", "");
            bossData.put("biz_params", bossParamsData);
            ActivityRouter.getInstance().start(context, bossData.toString());
        } catch (JSONException e) {
            DlnaLog.logDebug("DlanPassportUtils toSportsVip", e);
        }
    }
}
