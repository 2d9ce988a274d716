/*
 * Fills an adapter from the shared data center's list and asks the shared command router to switch
 * the audio track. refreshManagers must have run before showTrackList or selectAudioTrack, because
 * both read the fields it sets; the constructor calls it, and calling it again rebinds to whatever
 * the singletons return at that moment.
 */
package cast.devicelist.callbacks;

import android.content.Context;

import java.util.List;

import org.velreren.basecore.eventbus.MessageEventBusManager;

import cast.module.core.event.TrackSelectEvent;
import app.cast.CastDataCenter;
import app.cast.control.CastCommandRouter;
import app.cast.dlan.model.IdLabel;
import cast.panel.adapters.AudioTrackAdapter;
import cast.pingback.CastPingback;
import cast.util.DlnaLog;

/**
 * Fills the track list adapter and sends track changes to CastCommandRouter.
 */
public class AudioTrackSelector {
    private CastCommandRouter audioTrackManager;
    private AudioTrackAdapter listView;
    static final String TAG = "d";
    private CastDataCenter playerData;
    private int trackIndex;
    private Context context;

    public AudioTrackSelector(Context context, AudioTrackAdapter mListView, int trackIndex) {
        super();
        this.context = context;
        this.trackIndex = trackIndex;
        this.listView = mListView;
        refreshManagers();
    }

    public void refreshManagers() {
        playerData = CastDataCenter.getInstance();
        audioTrackManager = CastCommandRouter.getInstance();
    }

    public void onDestroy() {

    }

    public void showTrackList() {
        List<IdLabel> deviceList = playerData.getDeviceList();
        listView.setItems(deviceList);
    }

    /**
     * Returns early when the requested id equals the data center's current audio track. Otherwise
     * it sends the change with a listener that only logs the result, then posts the select event
     * and the click pingback at once, without waiting for that result.
     */
    public void selectAudioTrack(int trackId) {
        if (trackId == playerData.getAudioTrack()) { // 如果当前切换的音轨为当前音轨，不进行操作
            DlnaLog.logDebug(TAG, " onAudioTrackItemSelected audio track is current audio track");
            return;
        }
        audioTrackManager.changeAudioTrack(trackId, new AudioTrackResultListener(this));
        MessageEventBusManager.getInstance().post(new TrackSelectEvent(1, String.valueOf(false)));
        CastPingback.sendClickPingback("main_panel", "cast_langulist", "cast_langulist");
    }
}
