// Stand-in for a TV on the network (Qimo dongle, box or TV, or a standard DLNA renderer): one simulated device from the settings file, answering from its own playback state.
package com.iqiyi.android.dlna.sdk.controlpoint;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cybergarage.util.Debug;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimulatedTv {
    public static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";
    private static final List<String> AVT_ACTIONS = Arrays.asList("SetAVTransportURI", "Play", "Pause", "Stop", "Seek",
            "GetPositionInfo", "GetTransportInfo", "GetMediaInfo");
    private static final List<String> RC_ACTIONS = Arrays.asList("GetVolume", "SetVolume");
    private static final List<String> KINDS = Arrays.asList("dlna", "dongle", "box", "tv", "mishare");
    /** PREVIEW_OVER: a paid video's preview has run out and the TV waits for the purchase. */
    private static final int PLAYING = 1, PAUSED = 2, FINISHED = 3, STOPPED = 4, PREVIEW_OVER = 6;
    private static final Map<String, SimulatedTv> NETWORK = new HashMap<>();
    private static final ScheduledExecutorService CLOCK = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "SimulatedTv.clock");
        t.setDaemon(true);
        return t;
    });

    public final String uuid, kind, ip, manufacturer, manufacturerUrl, modelName;
    public final boolean hidden;
    private final int qiyiVersion, featureBits;
    private final long defaultDuration;
    volatile boolean online;
    private volatile String name;
    private final List<MediaControlPoint> subscribers = new CopyOnWriteArrayList<>();

    private String uri = "", metaData = "", title = "", session, key, aid, tvid, channelId = "", programId = "", collectionId = "",
            boss = "", ctype = "";
    private final List<Integer> resList = new ArrayList<>(Arrays.asList(2, 4, 5));
    private final List<String> audioTracks = new ArrayList<>(Arrays.asList("1|Mandarin", "2|English"));
    private static final List<String> VIEWS = Arrays.asList("1|Main view", "2|Side view");
    private int res = 4, audioTrack = 1, visionId = -1, volume, state = STOPPED, offlineState = -1;
    private boolean skip, danmaku;
    private double rate = 1;
    private long duration, basePos, baseTime;
    /** The pushed local file as fetched so far: 0 none, 1 fetching, 2 all bytes in, 3 failed. */
    private int cacheState;
    private long cacheLength, totalLength;
    private Object fetch;
    private JSONObject danmakuConfig = new JSONObject();
    private JSONArray playlist = new JSONArray();
    private ScheduledFuture<?> endTask;

    private SimulatedTv(Map<String, String> p) {
        uuid = p.get("uuid");
        kind = p.get("kind");
        name = p.getOrDefault("name", uuid);
        ip = p.getOrDefault("ip", "127.0.0.1");
        manufacturer = p.getOrDefault("manufacturer", "Simulated");
        manufacturerUrl = p.getOrDefault("manufacturerurl", "");
        modelName = p.getOrDefault("model", "Sim-" + kind);
        hidden = "true".equalsIgnoreCase(p.get("hidden"));
        qiyiVersion = toInt(p.get("version"), 3);
        featureBits = toInt(p.get("features"), 0);
        defaultDuration = toInt(p.get("duration"), 1800) * 1000L;
        volume = toInt(p.get("volume"), 50);
    }

    /**
     * Reads the settings file: one device a line as key=value pairs separated by ';' (uuid and kind
     * required). A device keeps its state across reloads; devices no longer listed go offline.
     */
    static synchronized List<SimulatedTv> load(String path) {
        List<SimulatedTv> found = new ArrayList<>();
        if (path != null && !path.isEmpty()) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    Map<String, String> p = new HashMap<>();
                    for (String pair : line.split(";")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) {
                            p.put(pair.substring(0, eq).trim().toLowerCase(Locale.US), pair.substring(eq + 1).trim());
                        }
                    }
                    if (p.get("uuid") == null || !KINDS.contains(p.get("kind"))) {
                        Debug.w("SimulatedTv: bad line in " + path + ": " + line);
                        continue;
                    }
                    SimulatedTv tv = NETWORK.get(p.get("uuid"));
                    if (tv == null || !tv.kind.equals(p.get("kind"))) {
                        NETWORK.put(p.get("uuid"), tv = new SimulatedTv(p));
                    }
                    found.add(tv);
                }
            } catch (Exception e) {
                Debug.w("SimulatedTv: cannot read " + path + ": " + e);
            }
        }
        for (SimulatedTv tv : NETWORK.values()) {
            tv.online = found.contains(tv);
        }
        return found;
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public String getName() {
        return name;
    }

    /** The Xiaomi TV (kind mishare) with this uuid, which is also its MiPlay device id; null if none. */
    public static synchronized SimulatedTv miShareTv(String uuid) {
        SimulatedTv tv = NETWORK.get(uuid);
        return tv != null && "mishare".equals(tv.kind) ? tv : null;
    }

    public int qiyiVersion() {
        return qiyiVersion;
    }

    public int featureBits() {
        return featureBits;
    }

    public boolean isQimo() {
        return !"dlna".equals(kind);
    }

    /** Device-name code: 1 standard renderer, 2 dongle, 3 box or TV, 6 a Xiaomi MiShare TV. */
    public int deviceNameCode() {
        return "dlna".equals(kind) ? 1 : "dongle".equals(kind) ? 2 : "mishare".equals(kind) ? 6 : 3;
    }

    public int deviceVersion() {
        return "tv".equals(kind) ? 4 : 0;
    }

    public String location() {
        return "http://" + ip + ":49152/" + uuid + "/description.xml";
    }

    public boolean isOnline() {
        return online;
    }

    public static List<String> actionsOf(String serviceType) {
        return AV_TRANSPORT.equals(serviceType) ? AVT_ACTIONS : RENDERING_CONTROL.equals(serviceType) ? RC_ACTIONS : null;
    }

    // ---- playback state ----

    private long pos() {
        return state == PLAYING ? Math.min(duration, basePos + (long) ((System.currentTimeMillis() - baseTime) * rate)) : basePos;
    }

    private void setState(int newState, long position) {
        basePos = Math.max(0, Math.min(duration, position));
        baseTime = System.currentTimeMillis();
        state = newState;
        if (endTask != null) {
            endTask.cancel(false);
            endTask = null;
        }
        if (state == PLAYING) {
            endTask = CLOCK.schedule(this::onEnd, Math.max(0, (long) ((duration - basePos) / rate)), TimeUnit.MILLISECONDS);
        }
    }

    private synchronized void onEnd() {
        if (state == PLAYING && pos() >= duration) {
            setState(needPurchase() ? PREVIEW_OVER : FINISHED, duration);
            sync();
        }
    }

    private boolean hasMedia() {
        return !uri.isEmpty() || tvid != null;
    }

    private void newMedia(String newUri, String newTitle) {
        uri = newUri;
        title = newTitle;
        session = key = aid = tvid = null;
        boss = "";
        offlineState = -1;
        cacheState = 0;
        cacheLength = totalLength = 0;
        fetch = null;
        duration = defaultDuration;
        rate = 1;
    }

    /**
     * A paid video (boss, the pay code the phone pushes, above 0) needs a purchase: no VIP user's
     * rights reach this TV, so it plays the video as a preview.
     */
    private boolean needPurchase() {
        return toInt(boss, 0) > 0;
    }

    private void clearMedia() {
        newMedia("", "");
        setState(STOPPED, 0);
    }

    // ---- Qimo private protocol ----

    synchronized void subscribe(MediaControlPoint cp) {
        if (!subscribers.contains(cp)) {
            subscribers.add(cp);
        }
        if (tvid != null) {
            cp.deliverNotify(syncMessage());
        }
    }

    synchronized boolean unsubscribe(MediaControlPoint cp) {
        return subscribers.remove(cp);
    }

    private void sync() {
        if (tvid != null) {
            String msg = syncMessage();
            for (MediaControlPoint cp : subscribers) {
                cp.deliverNotify(msg);
            }
        }
    }

    private String syncMessage() {
        try {
            JSONObject v = new JSONObject().put("album_id", aid).put("video_id", tvid).put("res", String.valueOf(res))
                    .put("res_list", new JSONArray(resList)).put("audiotrack_list", new JSONArray(audioTracks))
                    .put("mv_vs", new JSONArray("3".equals(ctype) ? VIEWS : new ArrayList<>())).put("title", title).put("program_id", programId).put("channel_id", channelId)
                    .put("collection_id", collectionId).put("play_state", state).put("play_duration", duration)
                    .put("vip_purchase", needPurchase()).put("audiotrack", String.valueOf(audioTrack))
                    .put("mv_did", String.valueOf(visionId)).put("danmaku_state", danmaku ? 1 : 0).put("player_rate", rate)
                    .put("feature_bitmap", 7).put("dongle_ver", qiyiVersion).put("stype", 0).put("danmaku_send", danmaku ? 1 : 0)
                    .put("session", session).put("boss", boss).put("ctype", ctype).put("offline_state", offlineState);
            if (key != null && !key.isEmpty()) {
                v.put("key", key);
            }
            return new JSONObject().put("type", "sync").put("control", "play").put("value", v).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * A phone message through the MiPlay service: a "changeres" control changes the resolution as
     * the private protocol does; every message is answered with the TV's sync notice.
     */
    public synchronized String onMiPlayMessage(String json) throws JSONException {
        JSONObject m = new JSONObject(json);
        if ("control".equals(m.optString("type")) && "changeres".equals(m.optString("control"))) {
            onMessage(new JSONObject().put("type", "changeres").put("value", m.optJSONObject("value")).toString(), null);
        }
        JSONObject v = new JSONObject().put("device_id", uuid).put("aid", aid == null ? "" : aid).put("tvid", tvid == null ? "" : tvid)
                .put("res", String.valueOf(res)).put("res_list", new JSONArray(resList).toString()).put("title", title)
                .put("play_state", state).put("play_duration", duration);
        return new JSONObject().put("type", "sync").put("value", v).toString();
    }

    private String result(boolean ok, Object... extra) {
        try {
            JSONObject v = new JSONObject().put("result", ok);
            if (session != null) {
                v.put("session", session);
            }
            for (int i = 0; i + 1 < extra.length; i += 2) {
                v.put((String) extra[i], extra[i + 1]);
            }
            return new JSONObject().put("type", "result").put("value", v).toString();
        } catch (JSONException e) {
            return "fail";
        }
    }

    private String noVideo() {
        return result(false, "errcode", 1, "msg", "no video");
    }

    /**
     * Answers one JSON command (or, without JSON, a key code) in the reply shapes the phone
     * parses.
     */
    synchronized String onMessage(String json, Byte keyCode) {
        if (json == null) {
            if (keyCode != null) {
                onKey(keyCode, 0);
            }
            return "success";
        }
        try {
            JSONObject m = new JSONObject(json);
            JSONObject v = m.optJSONObject("value");
            if (v == null) {
                v = new JSONObject();
            }
            boolean video = tvid != null;
            switch (m.optString("type")) {
                case "control":
                    return control(m.optString("control"), m, v, keyCode);
                case "getposition":
                    return video ? result(true, "time_stamp", pos()) : noVideo();
                case "seek":
                    if (!hasMedia()) {
                        return noVideo();
                    }
                    setState(state == FINISHED ? PAUSED : state, Long.parseLong(v.optString("time_stamp", "0")));
                    sync();
                    return result(true, "time_stamp", pos());
                case "rename":
                    String newName = v.optString("new_name", "").trim();
                    if (newName.isEmpty()) {
                        return result(false, "errcode", 2, "msg", "empty name");
                    }
                    name = newName;
                    for (MediaControlPoint cp : subscribers) {
                        cp.onDeviceRenamed(this);
                    }
                    return result(true);
                case "setskipinfo":
                    skip = "true".equals(v.optString("skip_info"));
                    return result(true);
                case "getskipinfo":
                    return result(skip);
                case "playlist":
                    playlist = v.optJSONArray("playlist") != null ? v.optJSONArray("playlist") : new JSONArray();
                    return result(true, "count", playlist.length());
                case "changeres":
                    if (!video) {
                        return noVideo();
                    }
                    int newRes = Integer.parseInt(v.optString("res").trim());
                    if (!resList.contains(newRes)) {
                        return result(false, "errcode", 3, "msg", "resolution not offered");
                    }
                    res = newRes;
                    sync();
                    return result(true);
                case "setvolume":
                    volume = Math.max(0, Math.min(100, Integer.parseInt(v.optString("volume").trim())));
                    return result(true);
                case "sync":
                    if ("action".equals(m.optString("control")) && "back".equals(v.optString("action"))) {
                        boolean had = video;
                        setState(STOPPED, pos());
                        sync();
                        clearMedia();
                        return result(had);
                    }
                    return video ? syncMessage() : result(false);
                case "setspeed":
                    if (!video) {
                        return noVideo();
                    }
                    long p = pos();
                    rate = Double.parseDouble(v.optString("speed").trim());
                    setState(state, p);
                    sync();
                    return result(true);
                case "setdanmaku":
                    danmaku = "true".equals(v.optString("danmaku"));
                    sync();
                    return result(true);
                case "setaudiotrack":
                    if (!video) {
                        return noVideo();
                    }
                    int track = Integer.parseInt(v.optString("audiotrack").trim());
                    if (audioTracks.stream().noneMatch(t -> t.startsWith(track + "|"))) {
                        return result(false, "errcode", 3, "msg", "audio track not offered");
                    }
                    audioTrack = track;
                    sync();
                    return result(true);
                case "changedanmakuconfig":
                    for (Iterator<String> it = v.keys(); it.hasNext(); ) {
                        String k = it.next();
                        danmakuConfig.put(k, v.get(k));
                    }
                    return result(true);
                case "getdanmakuconfig":
                    List<Object> pairs = new ArrayList<>();
                    for (Iterator<String> it = danmakuConfig.keys(); it.hasNext(); ) {
                        String k = it.next();
                        pairs.add(k);
                        pairs.add(danmakuConfig.get(k));
                    }
                    return result(true, pairs.toArray());
                case "senddanmaku":
                    return result(video && danmaku);
                case "change_vision":
                    if (!video) {
                        return noVideo();
                    }
                    visionId = Integer.parseInt(v.optString("vision_id").trim());
                    sync();
                    return result(true);
                case "getcachestate":
                    return result(offlineState == 1, "cache_state", cacheState, "cache_remain", Math.max(0, totalLength - cacheLength),
                            "cache_length", cacheLength, "total_length", totalLength);
                case "stopaudioclient":
                    return result(true);
                default:
                    return result(false, "errcode", 4, "msg", "unsupported type");
            }
        } catch (Exception e) {
            return "Exception:" + e;
        }
    }

    private String control(String control, JSONObject m, JSONObject v, Byte keyCode) throws JSONException {
        switch (control) {
            case "pushvideo":
                return push(v);
            case "goback":
                onKey(51, 0);
                break;
            case "home":
                onKey(49, 0);
                break;
            case "click":
                onKey(50, 0);
                break;
            case "volume":
                onKey("1".equals(m.optString("value")) ? 55 : 56, 0);
                break;
            case "seek":
                // The value is a step in milliseconds; key code 2 steps back.
                long delta = (long) Math.abs(m.optDouble("value", 0));
                seekBy(keyCode != null && keyCode == 2 ? -delta : delta);
                break;
            case "jump":
                double x = v.optDouble("offsetX", 0), y = v.optDouble("offsetY", 0);
                if (x * x > y * y) {
                    seekBy(x > 0 ? 10000 : -10000);
                }
                break;
            case "fling":
                seekBy(v.optDouble("velocityX", 0) > 0 ? 30000 : -30000);
                break;
            default:
                break;
        }
        return "success";
    }

    private String push(JSONObject v) {
        if (v.optString("tvid").isEmpty() && v.optString("aid").isEmpty()) {
            return result(false, "errcode", 5, "msg", "no video id");
        }
        boolean offline = "1".equals(v.optString("offline"));
        String offlineUrl = v.optString("offline_url", "");
        if (offline && !reachable(offlineUrl)) {
            return result(false, "errcode", 6, "msg", "offline file not reachable: " + offlineUrl);
        }
        newMedia(offline ? offlineUrl : "", v.optString("title", ""));
        session = v.optString("session", null);
        key = v.optString("key", null);
        aid = v.optString("aid", "");
        tvid = v.optString("tvid", "");
        channelId = v.optString("channel_id", "");
        programId = v.optString("program_id", "");
        collectionId = v.optString("collection_id", "");
        boss = v.optString("boss", "");
        ctype = v.optString("ctype", "");
        res = toInt(v.optString("res"), res);
        if (!resList.contains(res)) {
            resList.add(res);
        }
        audioTrack = toInt(v.optString("audiotrack"), audioTrack);
        visionId = toInt(v.optString("mv_vision_id"), -1);
        offlineState = offline ? 1 : 0;
        if (offline) {
            fetchInBackground(offlineUrl);
        }
        setState(PLAYING, toInt(v.optString("history"), 0));
        String reply = result(true);
        sync();
        return reply;
    }

    /**
     * Fetches the pushed local file as the TV caches it, 64 KiB every 50 ms (about 1.3 MB/s), counting
     * the bytes against the Content-Length; a newer push ends it.
     */
    private void fetchInBackground(String url) {
        Object token = new Object();
        fetch = token;
        cacheState = 1;
        Thread t = new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(3000);
                c.setReadTimeout(3000);
                try (java.io.InputStream in = c.getInputStream()) {
                    long total = c.getContentLengthLong();
                    synchronized (this) {
                        if (fetch != token) {
                            return;
                        }
                        totalLength = total;
                    }
                    byte[] buf = new byte[65536];
                    for (int n; (n = in.read(buf)) > 0; Thread.sleep(50)) {
                        synchronized (this) {
                            if (fetch != token) {
                                return;
                            }
                            cacheLength += n;
                        }
                    }
                }
            } catch (Exception e) {
                Debug.w("SimulatedTv: fetch of " + url + " failed: " + e);
            }
            synchronized (this) {
                if (fetch == token) {
                    cacheState = cacheLength == totalLength ? 2 : 3;
                }
            }
        }, "SimulatedTv.fetch");
        t.setDaemon(true);
        t.start();
    }

    /** Only a file on this machine (loopback) is reached. */
    private static boolean reachable(String url) {
        try {
            if (!java.net.InetAddress.getByName(new URL(url).getHost()).isLoopbackAddress()) {
                return false;
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            c.setRequestMethod("HEAD");
            int code = c.getResponseCode();
            c.disconnect();
            return code == 200;
        } catch (Exception e) {
            return false;
        }
    }

    private void seekBy(long deltaMs) {
        if (hasMedia() && state != STOPPED) {
            setState(state == FINISHED ? PAUSED : state, pos() + deltaMs);
            sync();
        }
    }

    /**
     * Key codes: 49 home / 51 back stop the video, 50 click toggles pause, 55/56 volume up/down,
     * 2/3, 57/58 and 59/60 (held seeking) seek back/forward, 62 sets the position to value seconds; others change no state.
     */
    synchronized void onKey(int code, int value) {
        switch (code) {
            case 49:
            case 51:
                if (hasMedia() && state != STOPPED) {
                    setState(STOPPED, pos());
                    sync();
                }
                break;
            case 50:
                if (state == PLAYING || state == PAUSED) {
                    setState(state == PLAYING ? PAUSED : PLAYING, pos());
                    sync();
                }
                break;
            case 55:
            case 56:
                volume = Math.max(0, Math.min(100, volume + (code == 55 ? 5 : -5)));
                break;
            case 2:
            case 3:
                seekBy(code == 3 ? 10000 : -10000);
                break;
            case 57:
            case 58:
                seekBy(code == 58 ? 30000 : -30000);
                break;
            case 59:
            case 60:
                seekBy(code == 60 ? 5000 : -5000);
                break;
            case 62:
                if (hasMedia() && state != STOPPED) {
                    setState(state == FINISHED ? PAUSED : state, value * 1000L);
                    sync();
                }
                break;
            default:
                break;
        }
    }

    // ---- standard UPnP AVTransport / RenderingControl ----

    private static final Pattern DC_TITLE = Pattern.compile("<dc:title>(.*?)</dc:title>");

    private static String hms(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static long parseHms(String s) {
        String[] f = s.trim().split(":");
        if (f.length != 3) {
            throw new IllegalArgumentException(s);
        }
        return (long) ((Long.parseLong(f[0]) * 3600 + Long.parseLong(f[1]) * 60 + Double.parseDouble(f[2])) * 1000);
    }

    private String transportState() {
        switch (state) {
            case PLAYING: return "PLAYING";
            case PAUSED: return "PAUSED_PLAYBACK";
            default: return hasMedia() ? "STOPPED" : "NO_MEDIA_PRESENT";
        }
    }

    /**
     * Runs one UPnP action; output arguments go into out. Returns null on success, else
     * {UPnP error code, description}.
     */
    public synchronized String[] upnp(String serviceType, String action, Map<String, String> in, Map<String, String> out) {
        List<String> actions = actionsOf(serviceType);
        if (actions == null || !actions.contains(action)) {
            return new String[]{"401", "Invalid Action"};
        }
        if (!"0".equals(in.get("InstanceID"))) {
            return new String[]{"718", "Invalid InstanceID"};
        }
        try {
            switch (action) {
                case "SetAVTransportURI":
                    String u = in.get("CurrentURI");
                    if (u == null || u.isEmpty()) {
                        return new String[]{"402", "Invalid Args"};
                    }
                    String md = in.get("CurrentURIMetaData") == null ? "" : in.get("CurrentURIMetaData");
                    if ("mishare".equals(kind) && u.startsWith("{")) {
                        // A Xiaomi TV takes the phone's "pushvideo" message as the URI and plays that video.
                        JSONObject m = new JSONObject(u);
                        if (!"pushvideo".equals(m.optString("control")) || !new JSONObject(push(m.optJSONObject("value")))
                                .getJSONObject("value").getBoolean("result")) {
                            return new String[]{"402", "Invalid Args"};
                        }
                        uri = u;
                        metaData = md;
                        return null;
                    }
                    Matcher t = DC_TITLE.matcher(md);
                    boolean qimoVideo = tvid != null;
                    if (qimoVideo) {
                        setState(STOPPED, pos());
                        sync();
                    }
                    newMedia(u, t.find() ? t.group(1) : "");
                    metaData = md;
                    setState(STOPPED, 0);
                    return null;
                case "Play":
                    if (!hasMedia()) {
                        return new String[]{"701", "Transition not available"};
                    }
                    setState(PLAYING, state == FINISHED ? 0 : pos());
                    sync();
                    return null;
                case "Pause":
                    if (state != PLAYING) {
                        return new String[]{"701", "Transition not available"};
                    }
                    setState(PAUSED, pos());
                    sync();
                    return null;
                case "Stop":
                    if (hasMedia()) {
                        setState(STOPPED, 0);
                        sync();
                    }
                    return null;
                case "Seek":
                    if (!hasMedia()) {
                        return new String[]{"701", "Transition not available"};
                    }
                    String unit = in.get("Unit");
                    if (!"REL_TIME".equals(unit) && !"ABS_TIME".equals(unit)) {
                        return new String[]{"710", "Seek mode not supported"};
                    }
                    long target;
                    try {
                        target = parseHms(in.get("Target"));
                    } catch (Exception e) {
                        return new String[]{"711", "Illegal seek target"};
                    }
                    if (target > duration) {
                        return new String[]{"711", "Illegal seek target"};
                    }
                    setState(state == FINISHED ? PAUSED : state, target);
                    sync();
                    return null;
                case "GetPositionInfo":
                    out.put("Track", hasMedia() ? "1" : "0");
                    out.put("TrackDuration", hms(hasMedia() ? duration : 0));
                    out.put("TrackMetaData", metaData);
                    out.put("TrackURI", uri);
                    out.put("RelTime", hms(pos()));
                    out.put("AbsTime", hms(pos()));
                    out.put("RelCount", "2147483647");
                    out.put("AbsCount", "2147483647");
                    return null;
                case "GetTransportInfo":
                    out.put("CurrentTransportState", transportState());
                    out.put("CurrentTransportStatus", "OK");
                    out.put("CurrentSpeed", String.valueOf(rate));
                    return null;
                case "GetMediaInfo":
                    out.put("NrTracks", hasMedia() ? "1" : "0");
                    out.put("MediaDuration", hms(hasMedia() ? duration : 0));
                    out.put("CurrentURI", uri);
                    out.put("CurrentURIMetaData", metaData);
                    out.put("NextURI", "");
                    out.put("NextURIMetaData", "");
                    out.put("PlayMedium", "NETWORK");
                    out.put("RecordMedium", "NOT_IMPLEMENTED");
                    out.put("WriteStatus", "NOT_IMPLEMENTED");
                    return null;
                case "GetVolume":
                    if (!"Master".equals(in.get("Channel"))) {
                        return new String[]{"402", "Invalid Args"};
                    }
                    out.put("CurrentVolume", String.valueOf(volume));
                    return null;
                case "SetVolume":
                    int vol = Integer.parseInt(in.get("DesiredVolume"));
                    if (!"Master".equals(in.get("Channel")) || vol < 0 || vol > 100) {
                        return new String[]{"402", "Invalid Args"};
                    }
                    volume = vol;
                    return null;
                default:
                    return new String[]{"401", "Invalid Action"};
            }
        } catch (Exception e) {
            return new String[]{"402", "Invalid Args"};
        }
    }
}
