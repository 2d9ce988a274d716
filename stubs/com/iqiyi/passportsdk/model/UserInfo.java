// Stand-in for the host's passport user data: no user is signed in, so there is no login response.
package com.iqiyi.passportsdk.model;

public class UserInfo {
    public static class LoginResponse {
        public String cookie_qencry;
        private String mUserId;

        public String getUserId() {
            return mUserId;
        }
    }

    public LoginResponse getLoginResponse() {
        return null;
    }
}
