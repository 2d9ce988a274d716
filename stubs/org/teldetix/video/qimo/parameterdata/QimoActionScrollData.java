// Stand-in for the host app's QimoActionScrollData: scroll offsets.
package org.teldetix.video.qimo.parameterdata;

import android.os.Parcel;

public class QimoActionScrollData extends QimoParcelable {
    public static final Creator<QimoActionScrollData> CREATOR = new Creator<QimoActionScrollData>() {
        public QimoActionScrollData createFromParcel(Parcel in) {
            return new QimoActionScrollData(in);
        }

        public QimoActionScrollData[] newArray(int size) {
            return new QimoActionScrollData[size];
        }
    };

    private int offsetX;
    private int offsetY;

    QimoActionScrollData(Parcel in) {
        offsetX = in.readInt();
        offsetY = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(offsetX);
        dest.writeInt(offsetY);
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }
}
