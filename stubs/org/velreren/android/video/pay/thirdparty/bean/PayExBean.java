// Stand-in for the host app's pay-module request bean.
package org.velreren.android.video.pay.thirdparty.bean;

import android.content.Context;

public class PayExBean {
    private final int action;
    public String pid;
    public String serviceCode;
    public String albumId;
    public String fr;
    public String fc;
    public int fromtype;
    public String test;
    public Context context;
    public boolean isFromMyTab;
    public String partner;

    private PayExBean(int action) {
        this.action = action;
    }

    public static PayExBean obtain(int action) {
        return new PayExBean(action);
    }

    public int getAction() {
        return action;
    }
}
