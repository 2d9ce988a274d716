/*
 * Maps the cast controller's reported state onto a numeric UI state and shows the VIP and DRM
 * dialogs, as a base for cast control panels. Subclasses supply the controller through
 * getCastControl. syncUIState reads the preview, playing, cast and play states from it and routes
 * through dispatchState to the show methods; each of these calls setState, and most also set a
 * pingback tag on the controller. vipDialogShowing blocks a second VIP prompt until a play state
 * other than 3 is dispatched.
 */
package qimo.qiyi.cast.ui.view;

import android.app.Activity;

import app.vip.VipPassportAdapter;
import app.cast.CastDataCenter;
import app.cast.CastManager;
import cast.devicelist.callbacks.BasePreviewSeek;
import cast.util.DlnaLog;

import com.velreren.plugin.qimo.QimoApplication;
import com.velreren.plugin.qimo.R;

import org.velreren.basecore.widget.ToastUtils;
import org.velreren.basecore.widget.dialog.AlertDialog2;

public abstract class CastPanel {
    private static final String TAG = "e";
    AlertDialog2 errorDialog;
    protected Activity activity;
    protected boolean showToastEnabled = false;
    AlertDialog2 vipDialog;
    private boolean vipDialogShowing = false;
    protected int mode;
    /**
     * Both start at -1 until the first show call; setState moves state into lastState before
     * overwriting it.
     */
    protected int lastState = -1;
    protected int state = -1;

    protected abstract BasePreviewSeek getCastControl();

    public CastPanel(Activity activity2, int i) {
        this.activity = activity2;
        this.mode = i;
    }

    /**
     * A user who is not logged in gets the VIP tip, and a non-DLNA protocol gets the pay tip. A
     * platinum VIP gets the ticket tip for slice 3, the diamond-ticket tip for slice 4, and
     * otherwise the pay tip. A gold VIP gets the ticket tip for slice 3 and otherwise the pay tip.
     * Any other logged-in user gets the diamond-VIP tip for slice 4 and otherwise the pay tip.
     * Example: a logged-in gold VIP over DLNA at slice 4 gets the pay tip.
     */
    private int getVipTipResId() {
        int selectedVIPType;
        VipPassportAdapter vipPassportAdapter = VipPassportAdapter.getInstance();
        int sliceIndex = CastDataCenter.getInstance().getSliceIndex();
        if (!vipPassportAdapter.isLogin()) {
            selectedVIPType = R.string.dlanmodule_cast_main_panel_vip_tip_vip;
        } else if (!CastManager.getInstance().isDlnaProtocol()) {
            selectedVIPType = R.string.dlanmodule_cast_main_panel_vip_tip_pay;
        } else if (vipPassportAdapter.isPlatinumVip()) {
            if (sliceIndex != 3) {
                return sliceIndex != 4 ? R.string.dlanmodule_cast_main_panel_vip_tip_pay : R.string.dlanmodule_cast_main_panel_vip_tip_diamond_ticket;
            }
            return R.string.dlanmodule_cast_main_panel_vip_tip_ticket;
        } else if (vipPassportAdapter.isGoldVip()) {
            if (sliceIndex != 3) {
                return R.string.dlanmodule_cast_main_panel_vip_tip_pay;
            }
            return R.string.dlanmodule_cast_main_panel_vip_tip_ticket;
        } else if (sliceIndex != 4) {
            return R.string.dlanmodule_cast_main_panel_vip_tip_pay;
        } else {
            selectedVIPType = R.string.dlanmodule_cast_main_panel_vip_tip_diamond_vip;
        }
        return selectedVIPType;
    }

    /**
     * Reached only while the controller reports playing. Video type 512 refreshes the seek
     * position if seeking is possible, 514 shows the failed state, and any other type changes
     * nothing.
     */
    private void syncQimoUiSpecialState() {
        int videoType = getCastControl().getVideoType();
        DlnaLog.logDebug(TAG, "syncQimoUiSpecialState stype is : ", Integer.valueOf(videoType));
        if (videoType != 512) {
            if (videoType != 514) {
                return;
            }
            showCastFailed();
        } else if (getCastControl().isSeekable()) {
            getCastControl().refreshSeekPosition();
        }
    }

    protected void showDrmErrorDialog() {
        // The dialog is built once and reused, and show is skipped while it is already visible, so
        // repeated DRM errors don't stack dialogs.
        if (this.errorDialog == null) {
            this.errorDialog = new AlertDialog2.Builder(this.activity).setMessage(QimoApplication.getContext().getString(R.string.dlanmodule_cast_main_panel_drm_error_tip)).setNegativeButton(QimoApplication.getContext().getString(R.string.dlanmodule_cast_main_panel_drm_bug_dongle_btn), new OpenUrlClickListener(this)).setPositiveButton(QimoApplication.getContext().getString(R.string.player_cast_cant_get_token_confirmed), new DismissDeviceDialogClickListener(this)).create();
        }
        if (!this.errorDialog.isShowing()) {
            this.errorDialog.show();
        }
    }

    public void showStarting() {
        DlnaLog.logDebug(TAG, "showStarting ...");
        setState(0);
        getCastControl().setTag("cont_control");
    }

    public void showTransitioned() {
        DlnaLog.logDebug(TAG, "showTransitioned ...");
        setState(1);
        getCastControl().setTag("cont_control");
    }

    public void showPlayingOrPaused() {
        DlnaLog.logDebug(TAG, "showPlayingOrPaused ...");
        setState(2);
    }

    public void showFinished() {
        DlnaLog.logDebug(TAG, "showFinished ...");
        setState(6);
        getCastControl().setTag("end_control");
    }

    public void showUnConnected() {
        DlnaLog.logDebug(TAG, "showUnConnected ...");
        setState(5);
        getCastControl().setTag("discon_control");
    }

    public void showNetworkError() {
        DlnaLog.logDebug(TAG, "showNetworkError ...");
        setState(7);
        getCastControl().setTag("net_control");
    }

    public void showCastFailed() {
        DlnaLog.logDebug(TAG, "showCastFailed ...");
        setState(4);
        getCastControl().setTag("error_control");
    }

    public void showStopped() {
        DlnaLog.logDebug(TAG, "showStopped ...");
        // Ends in state 6 with the end tag, the same as showFinished.
        showFinished();
        getCastControl().setTag("end_control");
    }

    protected void showNetworkErrorToast() {
        // The toast shows only for live streams, and only when the last syncUIState call enabled
        // toasts.
        if (getCastControl().isLiveStream() && this.showToastEnabled) {
            ToastUtils.defaultToast(this.activity, QimoApplication.getContext().getString(R.string.dlanmodule_cast_main_panel_network_error_tip));
        }
    }

    /**
     * Every state except 6, the one showFinished sets, resets the controller's play mode to 0, so
     * the finished state keeps whatever play mode is current.
     */
    protected void setState(int i) {
        this.lastState = this.state;
        this.state = i;
        if (this.state != 6) {
            getCastControl().setPlayMode(0);
        }
    }

    /**
     * z is stored for later network-error toasts. Preview takes priority over everything, then the
     * playing branch. Only when neither applies are the cast value (held in currentPosition and
     * logged as castState) and the play state read.
     */
    protected final void syncUIState(boolean z) {
        this.showToastEnabled = z;
        if (getCastControl().isPreviewEnabled()) {
            DlnaLog.logWarning(TAG, " syncUIState # shouldShowTransitioning");
            showTransitioned();
            return;
        }
        if (getCastControl().isPlaying()) {
            syncQimoUiSpecialState();
            return;
        }
        int currentPosition = getCastControl().getCurrentPosition();
        int playState = getCastControl().getPlayState();
        DlnaLog.logDebug(TAG, " syncUIState # castState is : ", String.valueOf(currentPosition), " videoState is : ", String.valueOf(playState));
        // Cast values 0 to 2 show the network error for a non-live stream whose play state isn't
        // 100; live streams and play state 100 fall through to dispatchState. Example: cast 1, not
        // live, play state 2 gives the network error. Cast 3 shows failure, and any other value
        // dispatches the play state directly.
        if (currentPosition == 0 || currentPosition == 1 || currentPosition == 2) {
            if (!getCastControl().isLive() && playState != 100) {
                showNetworkError();
                return;
            }
        } else if (currentPosition != 3) {
            dispatchState(playState);
            return;
        } else {
            showCastFailed();
            return;
        }
        dispatchState(playState);
    }

    /**
     * z picks the follow-up action. A seekable controller skips the dialog and takes that action
     * at once. Otherwise the dialog is shown, and vipDialogShowing stays set until a play state
     * other than 3 is dispatched.
     */
    protected void showBuyVipPanel(boolean z) {
        DlnaLog.logDebug(TAG, " showBuyVipPanelOrUnlockPageDialog isShowBuyVipPanel ", Boolean.valueOf(z));
        if (this.vipDialogShowing) {
            DlnaLog.logDebug(TAG, " showBuyVipPanelOrUnlockPageDialog vip dialog is Show");
            return;
        }
        if (getCastControl().isSeekable()) {
            if (z) {
                getCastControl().hidePreviewPanel();
            } else {
                getCastControl().refreshSeekPosition();
            }
            return;
        }
        // Built on first use, so the message and the flag given to BuyVipClickListener come from
        // that first call.
        if (this.vipDialog == null) {
            this.vipDialog = new AlertDialog2.Builder(this.activity).setMessage(getVipTipResId()).setPositiveButton(R.string.dlanmodule_cast_main_panel_vip_dialog_buy_btn, new BuyVipClickListener(this, z)).setNegativeButton(QimoApplication.getContext().getString(R.string.dlanmodule_cast_main_panel_vip_dialog_cancel_btn), new DismissAndFinishClickListener(this)).create();
        }
        if (!this.vipDialog.isShowing()) {
            this.vipDialog.show();
            this.vipDialogShowing = true;
        }
    }

    /**
     * Any play state except 3 clears vipDialogShowing. 100 means unconnected and is checked before
     * the switch, and values outside 0 to 6 other than 100 do nothing.
     */
    private void dispatchState(int i) {
        if (i != 3) {
            this.vipDialogShowing = false;
        }
        if (i == 100) {
            showUnConnected();
            return;
        }
        switch (i) {
            case 0:
                showStarting();
                return;
            case 1:
            case 2:
                getCastControl().getDuration();
                showPlayingOrPaused();
                return;
            case 3:
                showFinished();
                return;
            case 4:
                showStopped();
                return;
            case 5:
                showTransitioned();
                return;
            case 6:
                // State 6 only hides the preview panel and leaves the UI state unchanged.
                getCastControl().hidePreviewPanel();
                return;
            default:
                return;
        }
    }
}
