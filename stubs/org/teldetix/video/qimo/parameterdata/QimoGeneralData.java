// Stand-in for the host app's QimoGeneralData: string key/value payload with typed getters.
package org.teldetix.video.qimo.parameterdata;

import android.os.Parcel;
import android.util.Pair;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QimoGeneralData extends QimoParcelable {
    public static final Creator<QimoGeneralData> CREATOR = new Creator<QimoGeneralData>() {
        public QimoGeneralData createFromParcel(Parcel in) {
            return new QimoGeneralData(in);
        }

        public QimoGeneralData[] newArray(int size) {
            return new QimoGeneralData[size];
        }
    };

    private final String[] keys;
    private final Map<String, String> values = new LinkedHashMap<>();

    public QimoGeneralData(Pair<String, String>[] pairs) {
        keys = null;
        for (Pair<String, String> pair : pairs) {
            values.put(pair.first, pair.second);
        }
    }

    // keys: the JSON keys parseData keeps; null keeps every key.
    public QimoGeneralData(String[] keys) {
        this.keys = keys;
    }

    QimoGeneralData(Parcel in) {
        keys = in.createStringArray();
        String[] k = in.createStringArray();
        String[] v = in.createStringArray();
        for (int i = 0; i < k.length; i++) {
            values.put(k[i], v[i]);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(keys);
        dest.writeStringArray(values.keySet().toArray(new String[0]));
        dest.writeStringArray(values.values().toArray(new String[0]));
    }

    public QimoGeneralData parseData(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            if (keys == null) {
                for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                    String key = it.next();
                    values.put(key, obj.optString(key));
                }
            } else {
                for (String key : keys) {
                    if (obj.has(key)) {
                        values.put(key, obj.optString(key));
                    }
                }
            }
        } catch (JSONException e) {
            android.util.Log.w("QimoGeneralData", "parseData: bad json " + json);
        }
        return this;
    }

    public boolean getBool(String key, boolean def) {
        String v = values.get(key);
        return v == null ? def : Boolean.parseBoolean(v);
    }

    public int getInt(String key, int def) {
        try {
            return Integer.parseInt(values.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public long getLong(String key, long def) {
        try {
            return Long.parseLong(values.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
