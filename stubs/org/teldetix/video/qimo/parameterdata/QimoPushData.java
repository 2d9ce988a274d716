// Stand-in for the host app's QimoPushData: a push request the host sends parcelled.
package org.teldetix.video.qimo.parameterdata;

import android.os.Parcel;

import hessian.Qimo;

public class QimoPushData extends QimoParcelable {
    public static final Creator<QimoPushData> CREATOR = new Creator<QimoPushData>() {
        public QimoPushData createFromParcel(Parcel in) {
            return new QimoPushData(in);
        }

        public QimoPushData[] newArray(int size) {
            return new QimoPushData[size];
        }
    };

    private String albumId;
    private String tvId;
    private String title;
    private String channelId;
    private String collectionId;
    private String programId;
    private String ctype;
    private String boss;
    private int resolution;
    private long seekMs;
    private int viewId;
    private int audioTrack;
    private String localVideoPath;
    private String dlnaPushUrl;
    private String auth;
    private String key;
    private String platform;
    private long timestamp;
    private int v;
    private int viewPlayModel;
    private int passCopyright;
    private String block;
    private String rpage;
    private String rseat;
    private String ce;
    private String ve;

    public QimoPushData(Qimo qimo) {
        albumId = qimo.getAlbum_id();
        tvId = qimo.getTv_id();
        title = qimo.getVideoName();
        channelId = qimo.getChannel_id();
        collectionId = qimo.getpListId();
        programId = qimo.getProgram_id();
        ctype = qimo.getCtype();
        boss = qimo.getBoss();
        resolution = qimo.getResolution();
        seekMs = qimo.getSeekTime();
        viewId = qimo.getViewId();
        audioTrack = qimo.getAudioTrack();
        localVideoPath = qimo.getLocalPath();
        dlnaPushUrl = qimo.getM3u8Url();
        timestamp = qimo.getBegTimeStamp();
        v = -1;
        block = qimo.getBlock();
        rpage = qimo.getRpage();
        rseat = qimo.getRseat();
        ce = qimo.getCe();
        ve = qimo.getVe();
    }

    public QimoPushData(Qimo qimo, String platform, String key, String auth, int passCopyright) {
        this(qimo);
        this.platform = platform;
        this.key = key;
        this.auth = auth;
        this.passCopyright = passCopyright;
    }

    QimoPushData(Parcel in) {
        albumId = in.readString();
        tvId = in.readString();
        title = in.readString();
        channelId = in.readString();
        collectionId = in.readString();
        programId = in.readString();
        ctype = in.readString();
        boss = in.readString();
        resolution = in.readInt();
        seekMs = in.readLong();
        viewId = in.readInt();
        audioTrack = in.readInt();
        localVideoPath = in.readString();
        dlnaPushUrl = in.readString();
        auth = in.readString();
        key = in.readString();
        platform = in.readString();
        timestamp = in.readLong();
        v = in.readInt();
        viewPlayModel = in.readInt();
        passCopyright = in.readInt();
        block = in.readString();
        rpage = in.readString();
        rseat = in.readString();
        ce = in.readString();
        ve = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(albumId);
        dest.writeString(tvId);
        dest.writeString(title);
        dest.writeString(channelId);
        dest.writeString(collectionId);
        dest.writeString(programId);
        dest.writeString(ctype);
        dest.writeString(boss);
        dest.writeInt(resolution);
        dest.writeLong(seekMs);
        dest.writeInt(viewId);
        dest.writeInt(audioTrack);
        dest.writeString(localVideoPath);
        dest.writeString(dlnaPushUrl);
        dest.writeString(auth);
        dest.writeString(key);
        dest.writeString(platform);
        dest.writeLong(timestamp);
        dest.writeInt(v);
        dest.writeInt(viewPlayModel);
        dest.writeInt(passCopyright);
        dest.writeString(block);
        dest.writeString(rpage);
        dest.writeString(rseat);
        dest.writeString(ce);
        dest.writeString(ve);
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getTvId() {
        return tvId;
    }

    public String getTitle() {
        return title;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public String getProgramId() {
        return programId;
    }

    public String getCtype() {
        return ctype;
    }

    public String getBoss() {
        return boss;
    }

    public int getResolution() {
        return resolution;
    }

    public long getSeekMs() {
        return seekMs;
    }

    public int getViewId() {
        return viewId;
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public String getLocalVideoPath() {
        return localVideoPath;
    }

    public String getDlnaPushUrl() {
        return dlnaPushUrl;
    }

    public String getAuth() {
        return auth;
    }

    public String getKey() {
        return key;
    }

    public String getPlatform() {
        return platform;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getV() {
        return v;
    }

    public int getViewPlayModel() {
        return viewPlayModel;
    }

    public int getpassCopyright() {
        return passCopyright;
    }

    public String getBlock() {
        return block;
    }

    public String getRpage() {
        return rpage;
    }

    public String getRseat() {
        return rseat;
    }

    public String getCe() {
        return ce;
    }

    public String getVe() {
        return ve;
    }

    @Override
    public String toString() {
        return "QimoPushData[albumId=" + albumId + ", tvId=" + tvId + ", title=" + title + ", channelId=" + channelId + ", "
                + "collectionId=" + collectionId + ", programId=" + programId + ", ctype=" + ctype + ", boss=" + boss + ", "
                + "resolution=" + resolution + ", seekMs=" + seekMs + ", viewId=" + viewId + ", audioTrack=" + audioTrack + ", "
                + "localVideoPath=" + localVideoPath + ", dlnaPushUrl=" + dlnaPushUrl + ", auth=" + auth + ", key=" + key + ", "
                + "platform=" + platform + ", timestamp=" + timestamp + ", v=" + v + ", viewPlayModel=" + viewPlayModel + ", "
                + "passCopyright=" + passCopyright + ", block=" + block + ", rpage=" + rpage + ", rseat=" + rseat + ", "
                + "ce=" + ce + ", ve=" + ve + "]";
    }
}
