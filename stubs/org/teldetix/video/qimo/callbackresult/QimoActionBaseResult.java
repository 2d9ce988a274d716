// Stand-in for the host app's QimoActionBaseResult: result of an asynchronous cast action (0 = success).
package org.teldetix.video.qimo.callbackresult;

import android.os.Parcel;
import android.os.Parcelable;

public class QimoActionBaseResult implements Parcelable {
    static final int CODE_FAIL = 999999;
    public static final QimoActionBaseResult SUCCESS = new QimoActionBaseResult(0);
    public static final QimoActionBaseResult FAIL = new QimoActionBaseResult(CODE_FAIL);
    public static final Creator<QimoActionBaseResult> CREATOR = new Creator<QimoActionBaseResult>() {
        public QimoActionBaseResult createFromParcel(Parcel in) {
            return new QimoActionBaseResult(in);
        }

        public QimoActionBaseResult[] newArray(int size) {
            return new QimoActionBaseResult[size];
        }
    };

    private final int errorCode;

    public QimoActionBaseResult(int errorCode) {
        this.errorCode = errorCode;
    }

    QimoActionBaseResult(boolean ok) {
        this(ok ? 0 : CODE_FAIL);
    }

    QimoActionBaseResult(Parcel in) {
        errorCode = in.readInt();
    }

    public static QimoActionBaseResult getBooleanInstance(boolean ok) {
        return ok ? SUCCESS : FAIL;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
    }
}
