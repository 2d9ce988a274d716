/*
 * Offers the fixed speed options and sends speed changes. refreshSpeeds hands a new list to the
 * adapter. A selection equal to the current play speed is ignored. Any other selection is sent to
 * CastCommandRouter with a SpeedResultListener, then a SpeedPanelUiChangedEvent is posted, then a
 * click pingback is sent. The result itself is only logged.
 */
package cast.devicelist.callbacks;

import android.content.Context;

import app.cast.control.CastCommandRouter;
import app.cast.CastDataCenter;
import dlan.cast.core.event.SpeedPanelUiChangedEvent;
import cast.panel.adapters.SpeedAdapter;
import cast.pingback.CastPingback;
import cast.util.DlnaLog;

import java.util.ArrayList;
import java.util.List;

import org.velreren.basecore.eventbus.MessageEventBusManager;

/**
 * Presenter for the playback speed panel.
 * Provides the fixed list of speed options (100/125/150/200),
 * handles speed change requests, and reports pingback events.
 */
public class SpeedPanel {

    static final String TAG = "r";

    private Context context;
    private SpeedAdapter speedAdapter;
    private CastCommandRouter playerInfo;
    private CastDataCenter castManager;
    private int mode;

    public SpeedPanel(Context context, SpeedAdapter callback, int panelType) {
        this.context = context;
        this.mode = panelType;
        this.speedAdapter = callback;
        init();
    }

    /**
     * Returns the fixed speed list (100, 125, 150, 200).
     */
    private List<Integer> getSpeedList() {
        // Builds a new list on every call, so the adapter may keep or change it.
        List<Integer> speeds = new ArrayList<>();
        speeds.add(100);
        speeds.add(125);
        speeds.add(150);
        speeds.add(200);
        return speeds;
    }

    public void refreshSpeeds() {
        speedAdapter.setItems(getSpeedList());
    }

    public void onSpeedItemSelected(int selectedSpeed) {
        // Re-selecting the current speed sends nothing: no request, no UI event and no pingback.
        if (selectedSpeed == castManager.getPlaySpeed()) {
            DlnaLog.logDebug(TAG, " onSpeedItemSelected speed is current speed");
            return;
        }

        playerInfo.changePlaySpeed(selectedSpeed, new SpeedResultListener(this));
        // Posted right after the request, before its result arrives.
        MessageEventBusManager.getInstance().post(new SpeedPanelUiChangedEvent(1, String.valueOf(false)));
        // Report which speed block was selected
        reportSpeedBlock(selectedSpeed);
    }

    /**
     * Reports the pingback rseat for the user-selected speed value.
     */
    public void reportSpeedBlock(int selectedSpeed) {
        String rseat;
        // The four listed speeds map to fixed rseat values; any other speed is sent as its decimal
        // text, e.g. 175 becomes "175".
        switch (selectedSpeed) {
            case 100:
                rseat = "bsbfzc";
                break;
            case 125:
                rseat = "bsbf125";
                break;
            case 150:
                rseat = "bsbf15";
                break;
            case 200:
                rseat = "bsbf2";
                break;
            default:
                rseat = String.valueOf(selectedSpeed);
                break;
        }
        CastPingback.sendClickPingback("main_panel", "cast_bsbf_block", rseat);
    }

    /**
     * Runs from the constructor, so playerInfo and castManager are set before any selection can
     * use them.
     */
    private void init() {
        this.playerInfo = CastCommandRouter.getInstance();
        this.castManager = CastDataCenter.getInstance();
    }

    public void onSpeedPanelHidden() {
        // no-op
    }
}
