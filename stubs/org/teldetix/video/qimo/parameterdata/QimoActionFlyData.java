// Stand-in for the host app's QimoActionFlyData: fling offsets.
package org.teldetix.video.qimo.parameterdata;

import android.os.Parcel;

public class QimoActionFlyData extends QimoParcelable {
    public static final Creator<QimoActionFlyData> CREATOR = new Creator<QimoActionFlyData>() {
        public QimoActionFlyData createFromParcel(Parcel in) {
            return new QimoActionFlyData(in);
        }

        public QimoActionFlyData[] newArray(int size) {
            return new QimoActionFlyData[size];
        }
    };

    private int offsetX;
    private int offsetY;

    QimoActionFlyData(Parcel in) {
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
