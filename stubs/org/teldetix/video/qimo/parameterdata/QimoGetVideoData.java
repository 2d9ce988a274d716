// Stand-in for the host app's QimoGetVideoData: current-video JSON.
package org.teldetix.video.qimo.parameterdata;

import android.os.Parcel;

import org.teldetix.video.qimo.businessdata.QimoVideoDesc;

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

    public QimoVideoDesc getVideo() {
        if (json == null) {
            return null;
        }
        QimoVideoDesc video = new QimoVideoDesc();
        return video.fromJsonString(json) ? video : null;
    }

    public QimoGetVideoData parseVideoJson(String json) {
        this.json = json;
        return this;
    }
}
