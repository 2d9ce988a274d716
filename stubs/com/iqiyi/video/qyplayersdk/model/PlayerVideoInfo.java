// Stand-in for the host player SDK's video info of a vplay answer, with its seek-preview sprites.
package com.iqiyi.video.qyplayersdk.model;

import org.json.JSONObject;
import org.teldetix.video.mode.PreviewImage;

public class PlayerVideoInfo {
    private final JSONObject mJson;

    public PlayerVideoInfo(JSONObject json) {
        mJson = json;
    }

    public String getId() {
        return mJson.optString("id");
    }

    public String getTitle() {
        return mJson.optString("title");
    }

    /** From "pre_img": {url, rule, interval (s)} and the video's "duration" (s); null without it. */
    public PreviewImage getPreViewImg() {
        JSONObject img = mJson.optJSONObject("pre_img");
        if (img == null) {
            return null;
        }
        return new PreviewImage().preImgUrl(img.optString("url")).rule(img.optString("rule")).interval(img.optInt("interval"))
                .duration(mJson.optInt("duration")).initIndexSize();
    }
}
