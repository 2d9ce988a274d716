// Stand-in for the host app's QimoIntData: int payload.
package org.teldetix.video.qimo.parameterdata;

import android.os.Parcel;

public class QimoIntData extends QimoParcelable {
    public static final Creator<QimoIntData> CREATOR = new Creator<QimoIntData>() {
        public QimoIntData createFromParcel(Parcel in) {
            return new QimoIntData(in);
        }

        public QimoIntData[] newArray(int size) {
            return new QimoIntData[size];
        }
    };

    private int result;

    public QimoIntData(int result) {
        this.result = result;
    }

    QimoIntData(Parcel in) {
        result = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(result);
    }

    public int getResult() {
        return result;
    }
}
