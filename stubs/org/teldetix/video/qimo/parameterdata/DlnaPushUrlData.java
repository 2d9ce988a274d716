// Stand-in for the host app's DlnaPushUrlData: payload of a DLNA URL push.
package org.teldetix.video.qimo.parameterdata;

import android.os.Parcel;

public class DlnaPushUrlData extends QimoParcelable {
    public static final Creator<DlnaPushUrlData> CREATOR = new Creator<DlnaPushUrlData>() {
        public DlnaPushUrlData createFromParcel(Parcel in) {
            return new DlnaPushUrlData(in);
        }

        public DlnaPushUrlData[] newArray(int size) {
            return new DlnaPushUrlData[size];
        }
    };

    private String tvid;
    private String aid;
    private String path;
    private String title;
    private int quality;

    public DlnaPushUrlData(String tvid, String aid, String path, String title, int quality) {
        this.tvid = tvid;
        this.aid = aid;
        this.path = path;
        this.title = title;
        this.quality = quality;
    }

    DlnaPushUrlData(Parcel in) {
        tvid = in.readString();
        aid = in.readString();
        path = in.readString();
        title = in.readString();
        quality = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tvid);
        dest.writeString(aid);
        dest.writeString(path);
        dest.writeString(title);
        dest.writeInt(quality);
    }

    public String getTvid() {
        return tvid;
    }

    public String getAid() {
        return aid;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public int getQuality() {
        return quality;
    }
}
