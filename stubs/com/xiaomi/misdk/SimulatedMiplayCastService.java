// Stand-in for the MiPlay cast service that MiCast binds to (a device-side service): announces the TVs it was given and answers phone messages with "sync" notifies.
package com.xiaomi.misdk;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimulatedMiplayCastService extends IMiplayCastService.Stub {
    private final CastDevInfo[] mDevices;
    private final Map<String, JSONObject> mVideos = new HashMap<>();
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SimulatedMiplayCastService");
        t.setDaemon(true);
        return t;
    });
    private volatile IMiplayCastServiceCallback mCallback;
    private volatile boolean mPlayerPage;

    public SimulatedMiplayCastService(CastDevInfo... devices) {
        mDevices = devices;
    }

    @Override
    public void registerCallback(IMiplayCastServiceCallback callback) {
        mCallback = callback;
        mWorker.execute(() -> {
            for (CastDevInfo d : mDevices) {
                try {
                    callback.onDeviceFound(d);
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public void removeCallback() {
        mCallback = null;
    }

    /** No mirror session exists here. */
    @Override
    public int switchCastToMirror() {
        return -1;
    }

    @Override
    public CastDevInfo getMirrorCastDevInfo() {
        return null;
    }

    @Override
    public void onCurrentPlayerState(boolean state) {
        mPlayerPage = state;
    }

    /**
     * "control" messages (pushvideo, changeres) update the TV's video; every accepted message is
     * answered with the TV's sync notify. False for an unknown TV or unreadable message.
     */
    @Override
    public synchronized boolean sendMsgToTV(PhoneDevInfo info) {
        IMiplayCastServiceCallback cb = mCallback;
        String id = info == null ? null : info.getDeviceId();
        boolean known = false;
        for (CastDevInfo d : mDevices) {
            known |= d.getmDeviceId().equals(id);
        }
        if (!known || cb == null) {
            return false;
        }
        try {
            JSONObject msg = new JSONObject(info.getPhoneDevInfo());
            JSONObject video = mVideos.containsKey(id) ? mVideos.get(id) : new JSONObject();
            if ("control".equals(msg.optString("type"))) {
                JSONObject v = msg.optJSONObject("value");
                if ("pushvideo".equals(msg.optString("control"))) {
                    video = new JSONObject().put("play_state", 1).put("play_duration", 1800000);
                }
                for (java.util.Iterator<String> it = v == null ? null : v.keys(); it != null && it.hasNext(); ) {
                    String k = it.next();
                    video.put(k, v.get(k));
                }
                mVideos.put(id, video);
            }
            JSONObject value = new JSONObject().put("device_id", id).put("aid", video.optString("aid")).put("tvid", video.optString("tvid"))
                    .put("res", video.optString("res")).put("res_list", new JSONArray().put(2).put(4).put(5).toString())
                    .put("title", video.optString("title")).put("play_state", video.optInt("play_state", 4))
                    .put("play_duration", video.optInt("play_duration", -1));
            TDevReturnInfo reply = new TDevReturnInfo(new JSONObject().put("type", "sync").put("value", value).toString(),
                    info.getPlatform(), info.getVersion());
            mWorker.execute(() -> {
                try {
                    cb.onNotifyFromTV(reply);
                } catch (Exception ignored) {
                }
            });
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public String getDlnaUUID() {
        return null;
    }
}
