/*
 * Coordinates the cast control UI: a portrait half panel, a landscape main panel, and several
 * popup panels (devices list, rate, speed, audio track, multi-view) that all go through one
 * PopupPanelController anchored on the landscape view. initPanel has to run first, because it
 * builds every panel for the given activity and cast mode and registers this singleton on the
 * event bus. After that, PlayControlEvent posts drive showing and hiding on the main thread. Each
 * show or hide method logs and returns early while the controller, views or panels are still null,
 * so calls made before initPanel or after release do nothing. release tears the panels down and
 * unregisters from the bus.
 */
package qimo.qiyi.cast.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.velreren.basecore.eventbus.MessageEventBusManager;

import app.cast.CastDataCenter;
import dlan.cast.core.event.PlayControlEvent;
import cast.util.DlnaLog;

public class CastPanelManager {
    private static final String TAG = "H";
    private MainPanelView castMainPanel;
    private CastHalfPanel castHalfPanel;
    /**
     * Single controller shared by every popup panel; each show call reconfigures its one
     * PopupWindow with the requested panel.
     */
    private PopupPanelController mainPanelController;
    private DevicesListPanel devicesListPanel;
    /**
     * Rate panel used while the landscape view is visible; portraitRatePanel is used otherwise
     * (see showRatePanel).
     */
    private RateSwitchPanel landRatePanel;
    private RatePanel portraitRatePanel;
    private SpeedPanel speedPanel;
    private AudioTrackPanel audioTrackPanel;
    private MultiViewPanel multiViewPanel;
    private ViewGroup portraitView;
    ViewGroup landView;
    /**
     * Cached measured heights; 0 means not measured yet, so the getters measure again until a
     * non-zero height is obtained.
     */
    private int portraitHeight;
    private int landHeight;

    /**
     * The JVM initializes InstanceHolder only on its first use, so the single instance is created
     * lazily on the first call here.
     */
    public static CastPanelManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        static CastPanelManager instance = new CastPanelManager();
    }

    public void setPortraitView(ViewGroup portraitView) {
        this.portraitView = portraitView;
    }

    public ViewGroup getLandView() {
        return landView;
    }

    /**
     * Returns 0 without a land view. measure(0, 0) passes UNSPECIFIED specs for both axes, so the
     * result is the height the view wants, not the height it was laid out with; the first non-zero
     * value is kept.
     */
    public int getLandHeight() {
        if (landView == null) {
            return 0;
        }
        if (landHeight == 0) {
            landView.measure(0, 0);
            landHeight = landView.getMeasuredHeight();
        }
        return landHeight;
    }

    public ViewGroup getPortraitView() {
        return portraitView;
    }

    /**
     * Same measuring and caching as getLandHeight, applied to the portrait view.
     */
    public int getPortraitHeight() {
        if (portraitView == null) {
            return 0;
        }
        if (portraitHeight == 0) {
            portraitView.measure(0, 0);
            portraitHeight = portraitView.getMeasuredHeight();
        }
        return portraitHeight;
    }

    /**
     * Dismisses whichever popup panel the shared controller is showing; does nothing before
     * initPanel or after release.
     */
    public void hidePanel() {
        DlnaLog.logDebug(TAG, " hidePanel ");
        if (mainPanelController == null) {
            DlnaLog.logDebug(TAG, " hidePanel mMainPanelInOutController is null");
            return;
        }
        mainPanelController.hidePanel();
    }

    /**
     * Runs on the main thread. For types 1, 4, 5, 6 and 8 a true result shows the matching popup
     * and a false result hides the current popup. Types 2 and 3 toggle the main and half panels.
     * Type 7 is handed to the activity's UI thread. Any other type is ignored. For example, type 4
     * with result true while the land view is visible shows the RateSwitchPanel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCastPanelControllerUiChangedEvent(PlayControlEvent event) {
        if (event == null) {
            return;
        }
        boolean result = event.getResult();
        DlnaLog.logDebug(TAG, " handleCastPanelControllerUiChangedEvent event is : ", event.getType(), " result is : ", event.getResult());
        switch (event.getType()) {
            case 1:
                if (result) {
                    showDevicesListPanel();
                } else {
                    hidePanel();
                }
                break;
            case 2:
                showOrHideMainPanel(result);
                break;
            case 3:
                showOrHideHalfPanel(result);
                break;
            case 4:
                if (result) {
                    showRatePanel();
                } else {
                    hidePanel();
                }
                break;
            case 5:
                if (result) {
                    showSpeedPanel();
                } else {
                    hidePanel();
                }
                break;
            case 6:
                if (result) {
                    showAudioTrackPanel();
                } else {
                    hidePanel();
                }
                break;
            case 7:
                // Type 7 needs the activity held by CastDataCenter; without it the event is
                // dropped and only logged.
                Activity activity = CastDataCenter.getInstance().getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new PanelVisibilityRunnable(this, result));
                } else {
                    DlnaLog.logDebug(TAG, " handleCastPanelControllerUiChangedEvent event is : activity is null");
                }
                break;
            case 8:
                if (result) {
                    showMultiViewPanel();
                } else {
                    hidePanel();
                }
                break;
        }
    }

    /**
     * Returns false when the devices list panel has not been built yet.
     */
    public boolean isDevicesListPanelShowing() {
        if (devicesListPanel != null) {
            return devicesListPanel.isShown();
        }
        DlnaLog.logDebug(TAG, " isDevicesListPanelShow mDevicesListPanel is null");
        return false;
    }

    public boolean isPortraitViewVisible() {
        return portraitView != null && portraitView.getVisibility() == View.VISIBLE;
    }

    public boolean isLandViewVisible() {
        return landView != null && landView.getVisibility() == View.VISIBLE;
    }

    public boolean isMainPanelShowing() {
        if (mainPanelController == null) {
            DlnaLog.logWarning(TAG, " isPanelShowing mMainPanelInOutController is null");
            return false;
        }
        return mainPanelController.isPanelShowing();
    }

    /**
     * Each call is guarded by the container's visibility and a non-null panel, so only the panels
     * currently on screen are touched.
     */
    public void pausePanels() {
        if (isPortraitViewVisible() && castHalfPanel != null) {
            castHalfPanel.markShowStart();
        }

        if (isLandViewVisible() && castMainPanel != null) {
            castMainPanel.onPanelResume();
        }

        if (isDevicesListPanelShowing()) {
            devicesListPanel.onPanelRefresh();
        }
    }

    /**
     * While the devices list popup is showing, only that popup is updated and the half and main
     * panels are left alone; otherwise only the visible ones among them are called.
     */
    public void resumePanels() {
        if (isDevicesListPanelShowing()) {
            devicesListPanel.flushShowTime();
        } else {
            if (isPortraitViewVisible() && castHalfPanel != null) {
                castHalfPanel.onPause();
            }
            if (isLandViewVisible() && castMainPanel != null) {
                castMainPanel.onPanelPause();
            }
        }
    }

    /**
     * The main and half panels are released before their references are dropped. Unregistering
     * stops event delivery to the singleton until initPanel registers it again.
     */
    public void release() {
        DlnaLog.logDebug(TAG, " release");

        if (castMainPanel != null) {
            castMainPanel.release();
        }
        if (castHalfPanel != null) {
            castHalfPanel.release();
        }
        devicesListPanel = null;
        landRatePanel = null;
        audioTrackPanel = null;
        speedPanel = null;
        castHalfPanel = null;
        castMainPanel = null;
        mainPanelController = null;
        portraitView = null;
        landView = null;
        MessageEventBusManager.getInstance().unregister(this);
    }

    public void showAudioTrackPanel() {
        DlnaLog.logDebug(TAG, " showAudioTrackPanel ");
        if (mainPanelController == null) {
            DlnaLog.logDebug(TAG, " showAudioTrackPanel mMainPanelInOutController is null");
            return;
        }
        mainPanelController.showPanel(audioTrackPanel);
    }

    public void showDevicesListPanel() {
        DlnaLog.logDebug(TAG, " showDevicesListPanel ");
        if (mainPanelController == null) {
            DlnaLog.logDebug(TAG, " showDevicesListPanel mMainPanelInOutController is null");
            return;
        }
        mainPanelController.showPanel(devicesListPanel);

    }

    public void showMultiViewPanel() {
        DlnaLog.logDebug(TAG, " showMultiViewPanel ");
        if (mainPanelController == null) {
            DlnaLog.logDebug(TAG, " showMultiViewPanel mMainPanelInOutController is null");
            return;
        }
        mainPanelController.showPanel(multiViewPanel);
    }

    public void showRatePanel() {
        DlnaLog.logDebug(TAG, " showRatePanel ");
        if (mainPanelController == null) {
            DlnaLog.logDebug(TAG, " showRatePanel mMainPanelInOutController is null");
            return;
        }
        // Picks the rate panel by orientation container: the land view being visible selects
        // landRatePanel.
        if (isLandViewVisible()) {
            mainPanelController.showPanel(landRatePanel);
        } else {
            mainPanelController.showPanel(portraitRatePanel);
        }
    }

    public void showSpeedPanel() {
        DlnaLog.logDebug(TAG, " showSpeedPanel  ");
        if (mainPanelController == null) {
            DlnaLog.logDebug(TAG, " showSpeedPanel mMainPanelInOutController is null");
            return;
        }
        mainPanelController.showPanel(speedPanel);
    }

    public void setLandView(ViewGroup landView) {
        this.landView = landView;
    }

    /**
     * Requires both the land view and the main panel. Showing calls onShow only when the panel is
     * not already showing, so repeated show events don't run it twice. Hiding releases the panel
     * and sets the container to GONE, which also removes it from layout.
     */
    public void showOrHideMainPanel(boolean show) {
        if (landView == null) {
            DlnaLog.logWarning(TAG, " showOrHideMainPanel mLandView is null");
            return;
        }
        DlnaLog.logDebug(TAG, " showOrHideMainPanel shouldShow is : ", show);
        if (castMainPanel == null) {
            DlnaLog.logDebug(TAG, " showOrHideMainPanel mCastMainPanel is : null");
            return;
        }
        if (show) {
            if (!castMainPanel.isShowing()) {
                castMainPanel.onShow();
            }
            landView.setVisibility(View.VISIBLE);
        } else {
            if (castMainPanel.isShowing()) {
                castMainPanel.release();
            }
            landView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns early when the activity, the mode (compared with CastDataCenter's last rate code)
     * and both views are unchanged, which skips rebuilding the panels and registering again. A
     * panel argument that is not a ViewGroup leaves the matching view field and panel as they were
     * and only logs.
     */
    public void initPanel(Activity act, int castMode, View portraitPanel, View landPanel) {

        if (act == CastDataCenter.getInstance().getActivity() && castMode == CastDataCenter.getInstance().getLastRateCode() && portraitPanel == portraitView && landPanel == landView) {
            DlnaLog.logDebug(TAG, " initPanel ");
            return;
        }
        if (portraitPanel instanceof ViewGroup) {
            setPortraitView((ViewGroup) portraitPanel);
            castHalfPanel = new CastHalfPanel(act, portraitView, castMode);
        } else {
            DlnaLog.logWarning(TAG, " initPanel mPortraitView is null");
        }
        if (landPanel instanceof ViewGroup) {
            setLandView((ViewGroup) landPanel);
            castMainPanel = new MainPanelView(act, landView, castMode);
        } else {
            DlnaLog.logWarning(TAG, " initPanel mLandView is null");
        }
        devicesListPanel = new DevicesListPanel(act, castMode);
        // The popup anchor is landView, so every popup panel is positioned relative to the
        // landscape container's window.
        mainPanelController = new PopupPanelController(act, landView);
        landRatePanel = new RateSwitchPanel(act, castMode);
        portraitRatePanel = new RatePanel(act, castMode);
        speedPanel = new SpeedPanel(act, castMode);
        audioTrackPanel = new AudioTrackPanel(act, castMode);
        multiViewPanel = new MultiViewPanel(act, castMode);
        DlnaLog.logDebug(TAG, " initPanel register EventBus");
        // Registration comes last, after every panel exists, so events arriving on the bus find
        // the panels built.
        MessageEventBusManager.getInstance().register(this);

    }

    public MainPanelView getCastMainPanel() {
        return castMainPanel;
    }

    /**
     * Mirrors showOrHideMainPanel for the portrait container: it shows or hides the half panel
     * only when its state differs, then sets VISIBLE or GONE.
     */
    public void showOrHideHalfPanel(boolean shouldShow) {
        if (portraitView == null) {
            DlnaLog.logWarning(TAG, " showOrHideHalfPanel mPortraitView is null");
            return;
        }
        DlnaLog.logDebug(TAG, " showOrHideHalfPanel shouldShow is : ", shouldShow);
        if (castHalfPanel == null) {
            DlnaLog.logDebug(TAG, " showOrHideHalfPanel mCastHalfPanel is : null");
            return;
        }
        if (shouldShow) {
            if (!castHalfPanel.isPanelShowing()) {
                castHalfPanel.showPanel();
            }
            portraitView.setVisibility(View.VISIBLE);
        } else {
            if (castHalfPanel.isPanelShowing()) {
                castHalfPanel.hidePanel();
            }
            portraitView.setVisibility(View.GONE);
        }


    }

    /**
     * Needs a non-null context and both containers; otherwise it logs and returns without
     * switching.
     */
    public void switchMainHalfPanel(final Context context, boolean showMainPanel) {
        if (context == null) {
            DlnaLog.logWarning(TAG, " MainHalfPanelSwitch context is null");
            return;
        }
        if (portraitView == null || landView == null) {
            DlnaLog.logWarning(TAG, " MainHalfPanelSwitch view is null");
            return;
        }

        if (showMainPanel) {
            // change half to main panel at once
            showOrHideMainPanel(true);
            // The main panel is shown before the half panel is hidden, so one of the containers
            // stays visible during the switch.
            showOrHideHalfPanel(false);
        } else {
            // otherwise the switch is posted to the land view
            landView.post(new PanelShowRunnable(this, context));
        }

    }

    /**
     * Cancels any running view animation on both containers; a null container is skipped.
     */
    public void clearAnimations() {
        if (portraitView != null) {
            portraitView.clearAnimation();
        }
        if (landView != null) {
            landView.clearAnimation();
        }
    }
}
