// Stand-in for the host app's QimoActionStateResult: playback state result.
package org.teldetix.video.qimo.callbackresult;

import android.os.Parcel;

import org.teldetix.video.qimo.businessdata.CastVideoState;

public class QimoActionStateResult extends QimoActionBaseResult {
    public static final Creator<QimoActionStateResult> CREATOR = new Creator<QimoActionStateResult>() {
        public QimoActionStateResult createFromParcel(Parcel in) {
            return new QimoActionStateResult(in);
        }

        public QimoActionStateResult[] newArray(int size) {
            return new QimoActionStateResult[size];
        }
    };

    private final CastVideoState state;

    public QimoActionStateResult(int errorCode, CastVideoState state) {
        super(errorCode);
        this.state = state;
    }

    QimoActionStateResult(Parcel in) {
        super(in);
        state = in.readParcelable(CastVideoState.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(state, flags);
    }

    public CastVideoState getState() {
        return state;
    }
}
