/*
 * Classifies discovered UPnP devices by case-insensitive substring tests on their type, model,
 * friendly name and manufacturer, and builds the argument tables the standard renderer actions are
 * posted with. Every table builder starts from getDefaultArgumentValues, so each table carries
 * InstanceID 0, and the play, sound, volume, seek and push builders add their own keys on top. It
 * also turns device values into plain forms: seconds to an hour-minute-second string, and volume
 * text to an int with -1 for bad input.
 */
package com.iqiyi.android.dlna.sdk.stddmrcontroller;

import com.iqiyi.android.dlna.sdk.controlpoint.MediaType;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.data.ActionResult;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.ACTION;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.ACTION_ARGUMENT;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.FUNCTION;

import java.util.Hashtable;
import java.util.Locale;

import org.cybergarage.upnp.Device;

/**
 * Static helpers of the standard DMR controllers: device classification, argument tables of the
 * UPnP actions, result builders and time/volume string conversion.
 */
public final class Util {
    private Util() {
    }

    /**
     * Null and "" both count as empty; text of only spaces does not.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * The text is lower-cased with the US locale so the result does not follow the device
     * language, and part must already be lower case or it never matches; null text gives false.
     */
    private static boolean has(String s, String part) {
        return s != null && s.toLowerCase(Locale.US).contains(part);
    }

    /**
     * A MediaRenderer that offers the AVTransport service.
     */
    public static boolean isStdDmrDevice(Device device) {
        // The device classifiers below that take a Device build on this check, so a device without
        // the AVTransport service is never classified as any of them.
        return device != null && has(device.getDeviceType(), "mediarenderer") && device.getService(ACTION.AV_TRANSPORT) != null;
    }

    public static boolean isDLnaPushBox(Device device) {
        // Either the model name or the friendly name carrying the marker is enough.
        return isStdDmrDevice(device) && (has(device.getModelName(), "dlnapushbox") || has(device.getFriendlyName(), "dlnapushbox"));
    }

    public static boolean isHisenseDmrDevice(Device device) {
        return isStdDmrDevice(device) && has(device.getManufacture(), "hisense");
    }

    /**
     * These take a bare manufacturer string rather than a Device, so they do not require
     * isStdDmrDevice, and a null string gives false.
     */
    public static boolean isSonyDmrDevice(String manufacture) {
        return has(manufacture, "sony");
    }

    public static boolean isHonorProDmrDevice(String manufacture) {
        return has(manufacture, "honor");
    }

    public static boolean isLgDmrDevice(String manufacture) {
        // Unlike the others this is a prefix test after trimming and upper-casing, so " lg
        // electronics" matches but "Big LG" does not.
        return manufacture != null && manufacture.trim().toUpperCase(Locale.US).startsWith("LG");
    }

    public static boolean isXiaoMiDmrDevice(String manufacturer) {
        return has(manufacturer, "xiaomi");
    }

    /**
     * "H:MM:SS" with optional fraction, e.g. "00:01:15" or "1:02:03.5".
     */
    public static boolean isValidPositionStr(String position) {
        // The whole string must match; minutes and seconds allow one or two digits up to 59, so
        // "1:60:00" fails because 60 cannot fit [0-5]?\d, while hours have no upper bound.
        return position != null && position.matches("\\d+:[0-5]?\\d:[0-5]?\\d(\\.\\d+)?");
    }

    public static ActionResult buildUnavailableFunctionResult(FUNCTION function) {
        // 10006 sets this result apart from 10007 below, 10008 in ActionResult and 10009/10010 in
        // ACTION.checkResult; the function name follows in the text.
        return new ActionResult(10006, "Function unavailable: " + function);
    }

    public static ActionResult buildInvalidArgumentResult(String msg) {
        return new ActionResult(10007, "Invalid argument: " + msg);
    }

    public static Hashtable<ACTION_ARGUMENT, String> getDefaultArgumentValues() {
        // A new table is made on each call, so a builder may add keys without touching other
        // tables.
        Hashtable<ACTION_ARGUMENT, String> values = new Hashtable<>();
        values.put(ACTION_ARGUMENT.InstanceID, "0");
        return values;
    }

    public static Hashtable<ACTION_ARGUMENT, String> getPlayArgumentValues() {
        Hashtable<ACTION_ARGUMENT, String> values = getDefaultArgumentValues();
        values.put(ACTION_ARGUMENT.Speed, "1");
        return values;
    }

    public static Hashtable<ACTION_ARGUMENT, String> getSoundArgumentValues() {
        Hashtable<ACTION_ARGUMENT, String> values = getDefaultArgumentValues();
        values.put(ACTION_ARGUMENT.Channel, "Master");
        return values;
    }

    public static Hashtable<ACTION_ARGUMENT, String> getSetVolumeArgumentValues(int volume) {
        Hashtable<ACTION_ARGUMENT, String> values = getSoundArgumentValues();
        // The volume is written as decimal text with no range check, e.g. 35 gives "35".
        values.put(ACTION_ARGUMENT.DesiredVolume, String.valueOf(volume));
        return values;
    }

    public static Hashtable<ACTION_ARGUMENT, String> getSeekRELArgumentValues(String position) {
        return seekValues("REL_TIME", position);
    }

    public static Hashtable<ACTION_ARGUMENT, String> getSeekABSArgumentValues(String position) {
        return seekValues("ABS_TIME", position);
    }

    /**
     * Target is stored unchanged, so a time string such as "00:01:15" must already be built; a
     * null position throws NullPointerException because Hashtable rejects null values.
     */
    private static Hashtable<ACTION_ARGUMENT, String> seekValues(String unit, String position) {
        Hashtable<ACTION_ARGUMENT, String> values = getDefaultArgumentValues();
        values.put(ACTION_ARGUMENT.Unit, unit);
        values.put(ACTION_ARGUMENT.Target, position);
        return values;
    }

    /**
     * CurrentURI is the url; CurrentURIMetaData is a DIDL-Lite item titled sId, of the class that
     * fits the media type.
     */
    public static Hashtable<ACTION_ARGUMENT, String> getMiSharePushUrlArgumentValues(String url, String sId, MediaType mediaType) {
        // Any media type other than AUDIO or IMAGE, null included, is treated as video for both
        // the class and the MIME major type.
        String upnpClass = mediaType == MediaType.AUDIO ? "object.item.audioItem.musicTrack"
                : mediaType == MediaType.IMAGE ? "object.item.imageItem.photo" : "object.item.videoItem";
        String mime = mediaType == MediaType.AUDIO ? "audio" : mediaType == MediaType.IMAGE ? "image" : "video";
        // sId and url are escaped inside the metadata while CurrentURI gets the raw url, e.g.
        // "a&b" appears as "a&amp;b" in res but unchanged as CurrentURI.
        String metaData = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<item id=\"" + xml(sId) + "\" parentID=\"0\" restricted=\"1\"><dc:title>" + xml(sId) + "</dc:title>"
                + "<upnp:class>" + upnpClass + "</upnp:class><res protocolInfo=\"http-get:*:" + mime + "/*:*\">"
                + xml(url) + "</res></item></DIDL-Lite>";
        Hashtable<ACTION_ARGUMENT, String> values = getDefaultArgumentValues();
        // A null url throws here, as Hashtable rejects null values, even though xml() had turned
        // it into empty text.
        values.put(ACTION_ARGUMENT.CurrentURI, url);
        values.put(ACTION_ARGUMENT.CurrentURIMetaData, metaData);
        return values;
    }

    private static String xml(String s) {
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped again, e.g. "<" becomes "&lt;" and not "&amp;lt;".
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Matches a MediaType by name, ignoring case; null when none matches.
     */
    public static MediaType getMediaTypeByName(String name) {
        // A null name never matches, because equalsIgnoreCase returns false for null.
        for (MediaType type : MediaType.values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Seconds to "HH:MM:SS", e.g. "75" gives "00:01:15"; null for a value that is not a
     * non-negative number.
     */
    public static String getPositionStringBySecondStr(String seconds) {
        try {
            // A fraction is dropped by the cast, e.g. "75.9" gives 75 and then "00:01:15"; null
            // input throws on trim and is caught, giving null.
            long s = (long) Double.parseDouble(seconds.trim());
            if (s < 0) {
                return null;
            }
            // Hours are not wrapped: 90000 seconds gives "25:00:00", and from 100 hours the field
            // grows past two digits.
            return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * -1 when the text is not an integer.
     */
    public static int getVolumeByStr(String volume) {
        try {
            // Spaces around the number are allowed; "35.5" or null input gives -1.
            return Integer.parseInt(volume.trim());
        } catch (Exception e) {
            return -1;
        }
    }
}
