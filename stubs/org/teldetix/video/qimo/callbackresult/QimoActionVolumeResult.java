// Stand-in for the host app's QimoActionVolumeResult: volume result.
package org.teldetix.video.qimo.callbackresult;

import android.os.Parcel;

public class QimoActionVolumeResult extends QimoActionBaseResult {
    public static final Creator<QimoActionVolumeResult> CREATOR = new Creator<QimoActionVolumeResult>() {
        public QimoActionVolumeResult createFromParcel(Parcel in) {
            return new QimoActionVolumeResult(in);
        }

        public QimoActionVolumeResult[] newArray(int size) {
            return new QimoActionVolumeResult[size];
        }
    };

    private final int volume;

    public QimoActionVolumeResult(int errorCode, int volume) {
        super(errorCode);
        this.volume = volume;
    }

    QimoActionVolumeResult(Parcel in) {
        super(in);
        volume = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(volume);
    }
}
