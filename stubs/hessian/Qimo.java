// Stand-in for the host app's Qimo: description of a video pushed to the TV or the host player.
package hessian;

import java.io.Serializable;

public class Qimo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String album_id;
    public String tv_id;
    private String videoName;
    private String channel_id;
    private String program_id;
    private String pListId;
    private int cid;
    private String ctype;
    private String boss;
    private int resolution;
    private int viewId;
    private int audioTrack;
    private long seekTime;
    private long begTimeStamp;
    private String m3u8Url;
    private String localPath;
    private int fromSource;
    private int from_where;
    private String prv;
    private String prviewType;
    private String block;
    private String rpage;
    private String rseat;
    private String ce;
    private String ve;

    public String getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    public String getTv_id() {
        return tv_id;
    }

    public void setTv_id(String tv_id) {
        this.tv_id = tv_id;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getProgram_id() {
        return program_id;
    }

    public void setProgram_id(String program_id) {
        this.program_id = program_id;
    }

    public String getpListId() {
        return pListId;
    }

    public void setpListId(String pListId) {
        this.pListId = pListId;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public String getBoss() {
        return boss;
    }

    public void setBoss(String boss) {
        this.boss = boss;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public void setAudioTrack(int audioTrack) {
        this.audioTrack = audioTrack;
    }

    public long getSeekTime() {
        return seekTime;
    }

    public void setSeekTime(long seekTime) {
        this.seekTime = seekTime;
    }

    public long getBegTimeStamp() {
        return begTimeStamp;
    }

    public void setBegTimeStamp(long begTimeStamp) {
        this.begTimeStamp = begTimeStamp;
    }

    public String getM3u8Url() {
        return m3u8Url;
    }

    public void setM3u8Url(String m3u8Url) {
        this.m3u8Url = m3u8Url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setFromSource(int fromSource) {
        this.fromSource = fromSource;
    }

    public void setFrom_where(int from_where) {
        this.from_where = from_where;
    }

    public void setPrv(String prv) {
        this.prv = prv;
    }

    public void setPrviewType(String prviewType) {
        this.prviewType = prviewType;
    }

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public String getRpage() {
        return rpage;
    }

    public void setRpage(String rpage) {
        this.rpage = rpage;
    }

    public String getRseat() {
        return rseat;
    }

    public void setRseat(String rseat) {
        this.rseat = rseat;
    }

    public String getCe() {
        return ce;
    }

    public void setCe(String ce) {
        this.ce = ce;
    }

    public String getVe() {
        return ve;
    }

    public void setVe(String ve) {
        this.ve = ve;
    }

    @Override
    public String toString() {
        return "Qimo[album_id=" + album_id + ", tv_id=" + tv_id + ", videoName=" + videoName + ", channel_id=" + channel_id + ", "
                + "program_id=" + program_id + ", pListId=" + pListId + ", cid=" + cid + ", ctype=" + ctype + ", "
                + "boss=" + boss + ", resolution=" + resolution + ", viewId=" + viewId + ", audioTrack=" + audioTrack + ", "
                + "seekTime=" + seekTime + ", begTimeStamp=" + begTimeStamp + ", m3u8Url=" + m3u8Url + ", localPath=" + localPath + ", "
                + "fromSource=" + fromSource + ", from_where=" + from_where + ", prv=" + prv + ", prviewType=" + prviewType + ", "
                + "block=" + block + ", rpage=" + rpage + ", rseat=" + rseat + ", ce=" + ce + ", "
                + "ve=" + ve + "]";
    }

    public static class Builder {
        private final Qimo qimo = new Qimo();

        public Builder(String albumId, String tvId) {
            qimo.album_id = albumId;
            qimo.tv_id = tvId;
        }

        public Builder videoName(String value) {
            qimo.videoName = value;
            return this;
        }

        public Builder cid(int value) {
            qimo.cid = value;
            return this;
        }

        public Builder resolution(int value) {
            qimo.resolution = value;
            return this;
        }

        public Builder audioTracker(int value) {
            qimo.audioTrack = value;
            return this;
        }

        public Builder viewId(int value) {
            qimo.viewId = value;
            return this;
        }

        public Builder playTime(long value) {
            qimo.seekTime = value;
            return this;
        }

        public Builder pListId(String value) {
            qimo.pListId = value;
            return this;
        }

        public Qimo build() {
            return qimo;
        }
    }
}
