// Stand-in for the host app's QimoVariablesData1: variant payload.
package org.teldetix.video.qimo.parameterdata;

import android.os.Parcel;

public class QimoVariablesData1 extends QimoParcelable {
    public static final Creator<QimoVariablesData1> CREATOR = new Creator<QimoVariablesData1>() {
        public QimoVariablesData1 createFromParcel(Parcel in) {
            return new QimoVariablesData1(in);
        }

        public QimoVariablesData1[] newArray(int size) {
            return new QimoVariablesData1[size];
        }
    };

    private int intResult;

    QimoVariablesData1(Parcel in) {
        intResult = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(intResult);
    }

    public int getIntResult() {
        return intResult;
    }
}
