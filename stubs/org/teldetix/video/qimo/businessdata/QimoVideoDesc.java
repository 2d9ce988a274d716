// Stand-in for the host app's QimoVideoDesc: the video currently playing on the TV.
package org.teldetix.video.qimo.businessdata;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QimoVideoDesc {
    public String albumId;
    public String tvId;
    public String name;
    public String channelId;
    public String collectionId;
    public String programId;
    public String targetDev;
    public int category;
    public int state;
    public int duration;
    public int resolution;
    public final List<Integer> allResolution = new ArrayList<>();
    public final List<String> allViews = new ArrayList<>();
    public final List<String> allAudioTracks = new ArrayList<>();
    public int audio_track;
    public int mViewId;
    public int boss;
    public int ctype;
    public int mStype;
    public boolean needPurchase;
    public int danmaku_state;
    public int danmaku_send;
    public double player_rate;
    public long feature_bitmap;
    public int offlineState;
    public int lastOfflineState;

    public QimoVideoDesc() {
        init();
    }

    public void init() {
        albumId = "";
        tvId = "";
        name = "";
        channelId = "";
        collectionId = "";
        programId = "";
        targetDev = "";
        category = 0;
        state = 0;
        duration = 0;
        resolution = 0;
        allResolution.clear();
        allViews.clear();
        allAudioTracks.clear();
        audio_track = -1;
        mViewId = -1;
        boss = 0;
        ctype = 0;
        mStype = 0;
        needPurchase = false;
        danmaku_state = 0;
        danmaku_send = 0;
        player_rate = 1.0;
        feature_bitmap = 0L;
        offlineState = -1;
        lastOfflineState = -1;
    }

    public String toJsonString() {
        JSONObject o = new JSONObject();
        try {
            o.put("albumId", albumId).put("tvId", tvId).put("name", name).put("channelId", channelId)
                    .put("collectionId", collectionId).put("programId", programId).put("targetDev", targetDev)
                    .put("category", category).put("state", state).put("duration", duration)
                    .put("resolution", resolution).put("allResolution", new JSONArray(allResolution))
                    .put("allViews", new JSONArray(allViews)).put("allAudioTracks", new JSONArray(allAudioTracks))
                    .put("audio_track", audio_track).put("mViewId", mViewId).put("boss", boss).put("ctype", ctype)
                    .put("mStype", mStype).put("needPurchase", needPurchase).put("danmaku_state", danmaku_state)
                    .put("danmaku_send", danmaku_send).put("player_rate", player_rate)
                    .put("feature_bitmap", feature_bitmap).put("offlineState", offlineState)
                    .put("lastOfflineState", lastOfflineState);
        } catch (JSONException e) {
            Log.w("QimoVideoDesc", "toJsonString", e);
        }
        return o.toString();
    }

    public String toShortString() {
        return "[name=" + name + ", albumId=" + albumId + ", tvId=" + tvId + ", state=" + state + "]";
    }

    @Override
    public String toString() {
        return "QimoVideoDesc" + toJsonString();
    }
}
