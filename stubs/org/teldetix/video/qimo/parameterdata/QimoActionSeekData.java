// Stand-in for the host app's QimoActionSeekData: seek value and direction.
package org.teldetix.video.qimo.parameterdata;

import android.os.Parcel;

public class QimoActionSeekData extends QimoParcelable {
    public static final Creator<QimoActionSeekData> CREATOR = new Creator<QimoActionSeekData>() {
        public QimoActionSeekData createFromParcel(Parcel in) {
            return new QimoActionSeekData(in);
        }

        public QimoActionSeekData[] newArray(int size) {
            return new QimoActionSeekData[size];
        }
    };

    private float value;
    private boolean forward;

    public QimoActionSeekData(float value, boolean forward) {
        this.value = value;
        this.forward = forward;
    }

    QimoActionSeekData(Parcel in) {
        value = in.readFloat();
        forward = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(value);
        dest.writeInt(forward ? 1 : 0);
    }

    public float getValue() {
        return value;
    }

    public boolean isForward() {
        return forward;
    }
}
