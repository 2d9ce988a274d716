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

    // Reads what toJsonString writes; missing keys keep their values. False when the JSON is unreadable.
    public boolean fromJsonString(String json) {
        try {
            JSONObject o = new JSONObject(json);
            albumId = o.optString("albumId", albumId);
            tvId = o.optString("tvId", tvId);
            name = o.optString("name", name);
            channelId = o.optString("channelId", channelId);
            collectionId = o.optString("collectionId", collectionId);
            programId = o.optString("programId", programId);
            targetDev = o.optString("targetDev", targetDev);
            category = o.optInt("category", category);
            state = o.optInt("state", state);
            duration = o.optInt("duration", duration);
            resolution = o.optInt("resolution", resolution);
            JSONArray a = o.optJSONArray("allResolution");
            for (int i = 0; a != null && i < a.length(); i++) {
                allResolution.add(a.getInt(i));
            }
            a = o.optJSONArray("allViews");
            for (int i = 0; a != null && i < a.length(); i++) {
                allViews.add(a.getString(i));
            }
            a = o.optJSONArray("allAudioTracks");
            for (int i = 0; a != null && i < a.length(); i++) {
                allAudioTracks.add(a.getString(i));
            }
            audio_track = o.optInt("audio_track", audio_track);
            mViewId = o.optInt("mViewId", mViewId);
            boss = o.optInt("boss", boss);
            ctype = o.optInt("ctype", ctype);
            mStype = o.optInt("mStype", mStype);
            needPurchase = o.optBoolean("needPurchase", needPurchase);
            danmaku_state = o.optInt("danmaku_state", danmaku_state);
            danmaku_send = o.optInt("danmaku_send", danmaku_send);
            player_rate = o.optDouble("player_rate", player_rate);
            feature_bitmap = o.optLong("feature_bitmap", feature_bitmap);
            offlineState = o.optInt("offlineState", offlineState);
            lastOfflineState = o.optInt("lastOfflineState", lastOfflineState);
            return true;
        } catch (JSONException e) {
            Log.w("QimoVideoDesc", "fromJsonString: bad json " + json);
            return false;
        }
    }

    public String toShortString() {
        return "[name=" + name + ", albumId=" + albumId + ", tvId=" + tvId + ", state=" + state + "]";
    }

    @Override
    public String toString() {
        return "QimoVideoDesc" + toJsonString();
    }
}
