// Stand-in for the host app's QimoPlayVideoData: request to play a video, sent to the host as JSON.
package org.teldetix.video.qimo.parameterdata;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class QimoPlayVideoData extends QimoParcelable {
    public static final Creator<QimoPlayVideoData> CREATOR = new Creator<QimoPlayVideoData>() {
        public QimoPlayVideoData createFromParcel(Parcel in) {
            return new QimoPlayVideoData(in);
        }

        public QimoPlayVideoData[] newArray(int size) {
            return new QimoPlayVideoData[size];
        }
    };

    private String albumId;
    private String tvId;
    private String collectionId;
    private boolean play;

    public QimoPlayVideoData(String albumId, String tvId, String collectionId, boolean play) {
        this.albumId = albumId;
        this.tvId = tvId;
        this.collectionId = collectionId;
        this.play = play;
    }

    QimoPlayVideoData(Parcel in) {
        albumId = in.readString();
        tvId = in.readString();
        collectionId = in.readString();
        play = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(albumId);
        dest.writeString(tvId);
        dest.writeString(collectionId);
        dest.writeInt(play ? 1 : 0);
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("albumId", albumId).put("tvId", tvId).put("collectionId", collectionId).put("play", play);
        } catch (JSONException e) {
            return "{}";
        }
        return json.toString();
    }
}
