// Stand-in for the host player SDK's vplay answer: {"album": {...}, "video": {...}}.
package com.iqiyi.video.qyplayersdk.vplay;

import com.iqiyi.video.qyplayersdk.model.PlayerAlbumInfo;
import com.iqiyi.video.qyplayersdk.model.PlayerVideoInfo;

import org.json.JSONObject;

public class VPlayResponse {
    private final PlayerAlbumInfo mAlbum;
    private final PlayerVideoInfo mVideo;

    VPlayResponse(JSONObject json) {
        mAlbum = json.optJSONObject("album") == null ? null : new PlayerAlbumInfo(json.optJSONObject("album"));
        mVideo = json.optJSONObject("video") == null ? null : new PlayerVideoInfo(json.optJSONObject("video"));
    }

    public PlayerAlbumInfo getPlayerAlbumInfo() {
        return mAlbum;
    }

    public PlayerVideoInfo getPlayerVideoInfo() {
        return mVideo;
    }
}
