package com.iqiyi.android.dlna.sdk.stddmrcontroller.enums;

import org.json.JSONObject;

import java.util.Vector;

/**
 * The functions a DMR controller offers. Names are the "Action" strings of DLNA function
 * commands, whose positional arguments are read from the command's Content object.
 */
public enum FUNCTION {
    GETMEDIADURATION, GETMEDIAURI, GETPOSITION, GETTRANSPORTSTATE, GETVOLUME, PAUSE, PLAY, STOP,
    PLAYMEDIA, PUSHURL, SEEK, SETVOLUME;

    /**
     * PLAYMEDIA/PUSHURL: Url, Name, MediaType (Name defaults to "", MediaType to "VIDEO"); SEEK:
     * Position in seconds; SETVOLUME: Volume. Null when a required value is absent or the function
     * takes none.
     */
    public static Vector<String> getArgumentValues(FUNCTION function, JSONObject content) {
        if (function == null || content == null) {
            return null;
        }
        Vector<String> values = new Vector<>();
        switch (function) {
            case PLAYMEDIA:
            case PUSHURL:
                if (!content.has("Url")) {
                    return null;
                }
                values.add(content.optString("Url"));
                values.add(content.optString("Name", ""));
                values.add(content.optString("MediaType", "VIDEO"));
                return values;
            case SEEK:
                return content.has("Position") ? single(values, content.optString("Position")) : null;
            case SETVOLUME:
                return content.has("Volume") ? single(values, content.optString("Volume")) : null;
            default:
                return null;
        }
    }

    private static Vector<String> single(Vector<String> values, String value) {
        values.add(value);
        return values;
    }
}
