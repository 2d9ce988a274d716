// Stand-in for the host app's QimoVideoListItem: one entry of a pushed playlist.
package org.teldetix.video.qimo.businessdata;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class QimoVideoListItem {
    public String aid;
    public String tvid;
    public String title;
    public String boss;
    public String channel_id;
    public String collection_id;
    public String program_id;
    public String ctype;
    public String histroy;
    public int passCopyright;

    public void fromJsonString(String json) {
        try {
            JSONObject o = new JSONObject(json);
            aid = str(o, "aid");
            tvid = str(o, "tvid");
            title = str(o, "title");
            boss = str(o, "boss");
            channel_id = str(o, "channel_id");
            collection_id = str(o, "collection_id");
            program_id = str(o, "program_id");
            ctype = str(o, "ctype");
            histroy = str(o, "histroy");
            passCopyright = o.optInt("passCopyright", 0);
        } catch (JSONException e) {
            Log.w("QimoVideoListItem", "fromJsonString: bad json " + json);
        }
    }

    private static String str(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key);
    }

    @Override
    public String toString() {
        return "QimoVideoListItem[aid=" + aid + ", tvid=" + tvid + ", title=" + title + ", boss=" + boss
                + ", channel_id=" + channel_id + ", collection_id=" + collection_id + ", program_id=" + program_id
                + ", ctype=" + ctype + ", histroy=" + histroy + ", passCopyright=" + passCopyright + "]";
    }
}
