// Stand-in for the host's passport module request bean: carries the action id.
package com.iqiyi.passportsdk.model;

public class PassportExBean {
    private final int mAction;

    private PassportExBean(int action) {
        mAction = action;
    }

    public static PassportExBean obtain(int action) {
        return new PassportExBean(action);
    }

    public int getAction() {
        return mAction;
    }
}
