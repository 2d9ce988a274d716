// Stand-in for the host app's play-record-module request bean.
package org.velreren.video.module.playrecord.exbean;

import android.content.Context;

public class PlayRecordExBean {
    private final int action;
    public Context mContext;
    public RC mRc;

    private PlayRecordExBean(int action) {
        this.action = action;
    }

    public static PlayRecordExBean obtain(int action) {
        return new PlayRecordExBean(action);
    }

    public int getAction() {
        return action;
    }
}
