// Stand-in for the host app's QimoPushVideoListData: playlist payload as JSON.
package org.teldetix.video.qimo.parameterdata;

import android.os.Parcel;

public class QimoPushVideoListData extends QimoParcelable {
    public static final Creator<QimoPushVideoListData> CREATOR = new Creator<QimoPushVideoListData>() {
        public QimoPushVideoListData createFromParcel(Parcel in) {
            return new QimoPushVideoListData(in);
        }

        public QimoPushVideoListData[] newArray(int size) {
            return new QimoPushVideoListData[size];
        }
    };

    private String json;

    QimoPushVideoListData(Parcel in) {
        json = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    public String toJson() {
        return json;
    }
}
