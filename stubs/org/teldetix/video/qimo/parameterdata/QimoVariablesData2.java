// Stand-in for the host app's QimoVariablesData2: variant payload carrying a boolean and a string.
package org.teldetix.video.qimo.parameterdata;

import android.os.Parcel;

public class QimoVariablesData2 extends QimoParcelable {
    public static final Creator<QimoVariablesData2> CREATOR = new Creator<QimoVariablesData2>() {
        public QimoVariablesData2 createFromParcel(Parcel in) {
            return new QimoVariablesData2(in);
        }

        public QimoVariablesData2[] newArray(int size) {
            return new QimoVariablesData2[size];
        }
    };

    private boolean boolResult;
    private String stringResult;

    QimoVariablesData2(Parcel in) {
        boolResult = in.readInt() != 0;
        stringResult = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(boolResult ? 1 : 0);
        dest.writeString(stringResult);
    }

    public String getStringResult() {
        return stringResult;
    }

    public QimoVariablesData2(boolean boolResult) {
        this.boolResult = boolResult;
    }
}
