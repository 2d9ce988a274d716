// Stand-in for the host player SDK's passport adapter: lets a vplay request ask for the signed-in user.
package com.iqiyi.video.qyplayersdk.adapter;

public interface IPassportAdapter {
    boolean isLogin();

    String getUserId();

    String getAuthCookie();
}
