// Stand-in for the host app's QimoActionStringResult: result with a text payload.
package org.teldetix.video.qimo.callbackresult;

import android.os.Parcel;

public class QimoActionStringResult extends QimoActionBaseResult {
    public static final Creator<QimoActionStringResult> CREATOR = new Creator<QimoActionStringResult>() {
        public QimoActionStringResult createFromParcel(Parcel in) {
            return new QimoActionStringResult(in);
        }

        public QimoActionStringResult[] newArray(int size) {
            return new QimoActionStringResult[size];
        }
    };

    private final String resultString;

    public QimoActionStringResult(int errorCode, String resultString) {
        super(errorCode);
        this.resultString = resultString;
    }

    QimoActionStringResult(Parcel in) {
        super(in);
        resultString = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(resultString);
    }

    public String getResultString() {
        return resultString;
    }
}
