// Stand-in for the host app's passport (sign-in and VIP) module API.
package org.velreren.video.module.api.passport;

public interface IPassportApiV2 {
    boolean isLogin();

    int getLoginType();

    String getUserId();

    String getUserName();

    String getUserIcon();

    String getAuthcookie();

    String getAgentType();

    String getVipLevel();

    String getVipDeadline();

    String getAllVipTypes();

    boolean isVipValid();

    boolean isVipSuspended();

    boolean isVipVaildByType(String type);

    boolean isHuangjinVip();

    boolean isBaijinVip();

    boolean isBaiyinVip();

    boolean isFunVip();

    boolean isSportVip();

    boolean isStudentVip();

    boolean isTaiwanVip();

    boolean isTennisVip();
}
