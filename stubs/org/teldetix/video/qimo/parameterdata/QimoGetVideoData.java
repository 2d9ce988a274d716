// Stand-in for the host app's QimoGetVideoData: current-video JSON.
package org.teldetix.video.qimo.parameterdata;

import android.os.Parcel;

public class QimoGetVideoData extends QimoParcelable {
    public static final Creator<QimoGetVideoData> CREATOR = new Creator<QimoGetVideoData>() {
        public QimoGetVideoData createFromParcel(Parcel in) {
            return new QimoGetVideoData(in);
        }

        public QimoGetVideoData[] newArray(int size) {
            return new QimoGetVideoData[size];
        }
    };

    private String json;

    QimoGetVideoData(Parcel in) {
        json = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    public QimoGetVideoData() {
    }

    public QimoGetVideoData parseVideoJson(String json) {
        this.json = json;
        return this;
    }
}
