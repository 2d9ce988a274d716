// Stand-in for the host app's QimoActionSkipResult: skip intro/outro result.
package org.teldetix.video.qimo.callbackresult;

import android.os.Parcel;

public class QimoActionSkipResult extends QimoActionBaseResult {
    public static final Creator<QimoActionSkipResult> CREATOR = new Creator<QimoActionSkipResult>() {
        public QimoActionSkipResult createFromParcel(Parcel in) {
            return new QimoActionSkipResult(in);
        }

        public QimoActionSkipResult[] newArray(int size) {
            return new QimoActionSkipResult[size];
        }
    };

    private final boolean skip;

    public QimoActionSkipResult(boolean ok, boolean skip) {
        super(ok);
        this.skip = skip;
    }

    QimoActionSkipResult(Parcel in) {
        super(in);
        skip = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(skip ? 1 : 0);
    }

    public boolean isSkip() {
        return skip;
    }
}
