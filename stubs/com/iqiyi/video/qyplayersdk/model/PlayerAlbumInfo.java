// Stand-in for the host player SDK's album info of a vplay answer (pc > 0: paid).
package com.iqiyi.video.qyplayersdk.model;

import org.json.JSONObject;

public class PlayerAlbumInfo {
    private final JSONObject mJson;

    public PlayerAlbumInfo(JSONObject json) {
        mJson = json;
    }

    public String getId() {
        return mJson.optString("id");
    }

    public String getPlistId() {
        return mJson.optString("plist_id");
    }

    public int getCid() {
        return mJson.optInt("cid");
    }

    public int getCtype() {
        return mJson.optInt("ctype");
    }

    public long getPc() {
        return mJson.optLong("pc");
    }
}
