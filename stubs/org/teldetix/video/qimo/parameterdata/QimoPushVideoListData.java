// Stand-in for the host app's QimoPushVideoListData: playlist payload as JSON.
package org.teldetix.video.qimo.parameterdata;

import android.os.Parcel;
import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldetix.video.qimo.businessdata.QimoVideoListItem;

public class QimoPushVideoListData extends QimoParcelable {
    public static final Creator<QimoPushVideoListData> CREATOR = new Creator<QimoPushVideoListData>() {
        public QimoPushVideoListData createFromParcel(Parcel in) {
            return new QimoPushVideoListData(in);
        }

        public QimoPushVideoListData[] newArray(int size) {
            return new QimoPushVideoListData[size];
        }
    };

    private String json;

    // {"videoList":[...]} with each item's JSON text as a string entry.
    public QimoPushVideoListData(List<QimoVideoListItem> videoList) {
        JSONArray array = new JSONArray();
        try {
            if (videoList != null) {
                for (QimoVideoListItem i : videoList) {
                    array.put(new JSONObject().put("aid", i.aid).put("tvid", i.tvid).put("title", i.title).put("boss", i.boss)
                            .put("channel_id", i.channel_id).put("collection_id", i.collection_id).put("program_id", i.program_id)
                            .put("ctype", i.ctype).put("histroy", i.histroy).put("passCopyright", i.passCopyright).toString());
                }
            }
            json = new JSONObject().put("videoList", array).toString();
        } catch (JSONException e) {
            Log.w("QimoPushVideoListData", "toJson", e);
        }
    }

    QimoPushVideoListData(Parcel in) {
        json = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    public String toJson() {
        return json;
    }
}
