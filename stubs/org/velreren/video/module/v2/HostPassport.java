// Stand-in for the host app's passport module: no user signed in and no VIP; only tests call setUser.
package org.velreren.video.module.v2;

import org.velreren.video.module.api.passport.IPassportApiV2;

import java.util.Arrays;

public class HostPassport implements IPassportApiV2 {
    private static String userId, userName, authcookie, vipTypes;
    private static boolean paid;

    public static synchronized void setUser(String id, String name, String cookie, boolean isPaid, String allVipTypes) {
        userId = id;
        userName = name;
        authcookie = cookie;
        paid = id != null && isPaid;
        vipTypes = paid ? allVipTypes : null;
    }

    public static void logout() {
        setUser(null, null, null, false, null);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public boolean isLogin() {
        return userId != null;
    }

    public int getLoginType() {
        return isLogin() ? 1 : 0;
    }

    public String getUserId() {
        return orEmpty(userId);
    }

    public String getUserName() {
        return orEmpty(userName);
    }

    public String getUserIcon() {
        return "";
    }

    public String getAuthcookie() {
        return orEmpty(authcookie);
    }

    public String getAgentType() {
        return "";
    }

    public String getVipLevel() {
        return "";
    }

    public String getVipDeadline() {
        return "";
    }

    public String getAllVipTypes() {
        return orEmpty(vipTypes);
    }

    public boolean isVipValid() {
        return paid;
    }

    public boolean isVipSuspended() {
        return false;
    }

    public boolean isVipVaildByType(String type) {
        return paid && vipTypes != null && Arrays.asList(vipTypes.split(",")).contains(type);
    }

    public boolean isHuangjinVip() {
        return paid;
    }

    public boolean isBaijinVip() {
        return false;
    }

    public boolean isBaiyinVip() {
        return false;
    }

    public boolean isFunVip() {
        return false;
    }

    public boolean isSportVip() {
        return false;
    }

    public boolean isStudentVip() {
        return false;
    }

    public boolean isTaiwanVip() {
        return false;
    }

    public boolean isTennisVip() {
        return false;
    }
}
