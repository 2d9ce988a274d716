// Stand-in for the host app's QimoActionPositionResult: playback position result.
package org.teldetix.video.qimo.callbackresult;

import android.os.Parcel;

public class QimoActionPositionResult extends QimoActionBaseResult {
    public static final Creator<QimoActionPositionResult> CREATOR = new Creator<QimoActionPositionResult>() {
        public QimoActionPositionResult createFromParcel(Parcel in) {
            return new QimoActionPositionResult(in);
        }

        public QimoActionPositionResult[] newArray(int size) {
            return new QimoActionPositionResult[size];
        }
    };

    private final long position;

    public QimoActionPositionResult(int errorCode, long position) {
        super(errorCode);
        this.position = position;
    }

    public QimoActionPositionResult(boolean ok, long position) {
        super(ok);
        this.position = position;
    }

    QimoActionPositionResult(Parcel in) {
        super(in);
        position = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(position);
    }

    public long getPosition() {
        return position;
    }
}
