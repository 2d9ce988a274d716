/*
 * Shows the available views and switches between them. loadMultiViewList passes CastDataCenter's
 * sorted view keys to the adapter and sends a show pingback. A selection of the current view is
 * ignored. Any other selection first sends two click pingbacks, then either warns when
 * DlnaCastController's countdown is still running, or starts the countdown, asks CastCommandRouter
 * to change view and posts a PanelUiChangedEvent. The outcome reaches MultiViewResultListener,
 * which shows its failure toast in this panel's context.
 */
package cast.devicelist.callbacks;

import android.content.Context;
import android.widget.Toast;

import app.cast.control.CastCommandRouter;
import app.cast.control.DlnaCastController;
import app.cast.CastDataCenter;
import cast.dlna.plugin.event.PanelUiChangedEvent;
import cast.panel.adapters.MultiViewAdapter;
import cast.pingback.CastPingback;
import cast.util.DlnaLog;

import com.velreren.plugin.qimo.QimoApplication;
import com.velreren.plugin.qimo.R;

import java.util.HashMap;
import java.util.List;

import org.velreren.basecore.eventbus.MessageEventBusManager;
import org.velreren.basecore.widget.ToastUtils;

/**
 * Presenter for the multi-view selection panel.
 * Loads the list of available views from the cast data center,
 * and handles view-switch requests, ignoring them when they come too often.
 */
public class MultiViewPanel {

    static final String TAG = "o";

    /**
     * Package-private so MultiViewResultListener can show its failure toast in this context.
     */
    Context context;
    private MultiViewAdapter panelCallback;
    private final CastDataCenter castManager;
    private final DlnaCastController multiViewManager;
    private final CastCommandRouter channelManager;
    private int viewId;

    public MultiViewPanel(Context context, MultiViewAdapter panelCallback, int viewType) {
        this.context = context;
        this.viewId = viewType;
        this.panelCallback = panelCallback;
        this.castManager = CastDataCenter.getInstance();
        this.channelManager = CastCommandRouter.getInstance();
        this.multiViewManager = DlnaCastController.getInstance();
    }

    public void onMultiViewDismissed() {
        // no-op
    }

    public void loadMultiViewList() {
        List<Integer> angles = castManager.getSortedViewKeys();
        panelCallback.setItems(angles);
        CastPingback.sendShowPingback("main_panel", "cast_multiview", "", CastPingback.buildVideoParams());
    }

    public void onMultiViewItemSelected(int selectedViewId) {
        // Returns before any pingback, so choosing the current view is not reported.
        if (selectedViewId == castManager.getViewId()) {
            DlnaLog.logDebug(TAG, " onMultiViewItemSelected viewId is current viewId");
            return;
        }

        // Click pingback for the selected view
        CastPingback.sendClickPingback("main_panel", "cast_multiview",
                "multiview" + selectedViewId, CastPingback.buildVideoParams());

        // Context pingback
        HashMap<String, String> extras = new HashMap<>();
        // Records the view that was current before the switch, since the change has not yet been
        // requested here.
        extras.put("clipid", String.valueOf(castManager.getViewId()));
        extras.put("qpid", castManager.getTvId());
        CastPingback.sendClickPingback("main_panel", castManager.getCastDetail(), "multiview", extras);

        // While the countdown runs, only a toast is shown: no change is sent and the countdown is
        // not restarted.
        if (multiViewManager.isCountdownActive()) {
            DlnaLog.logDebug(TAG, " onMultiViewItemSelected ChangeViewTooOften, ignore!");
            ToastUtils.defaultToast(
                    context,
                    QimoApplication.getContext().getString(R.string.dlanmodule_multi_view_panel_too_often),
                    Toast.LENGTH_LONG
            );
        } else {
            ToastUtils.defaultToast(
                    context,
                    QimoApplication.getContext().getString(R.string.dlanmodule_multi_view_panel_change_to,
                            castManager.getViewName(selectedViewId)),
                    Toast.LENGTH_LONG
            );

            // The countdown starts before the request, so a second selection made while it runs
            // takes the too-often branch.
            multiViewManager.startCountdown();
            channelManager.changeView(selectedViewId, new MultiViewResultListener(this));

            // Posted right after the request is sent, without waiting for its result.
            MessageEventBusManager.getInstance()
                    .post(new PanelUiChangedEvent(1, String.valueOf(false)));
        }
    }
}
