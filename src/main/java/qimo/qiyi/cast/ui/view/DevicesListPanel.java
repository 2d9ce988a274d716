/*
 * A full-screen panel that lists cast devices. On show it resets its per-show flags, clears and
 * re-feeds the device list through a wrapper adapter that staggers item animations, and starts the
 * particle and rotating-circle animations. It also subscribes to the event bus and resumes the
 * player; onDismiss undoes each of these steps. While shown, PanelEvent messages drive the network
 * header, dialogs, the help icon and the auto-push countdown through
 * handleDevicesPanelUiChangedEvent. All views are assigned only in createContentView, so that
 * method must have run before onShow or any event handling touches them.
 */
package qimo.qiyi.cast.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.velreren.animation.layer.LayerEngine;
import com.velreren.animation.layer.LayerPlayer;
import com.velreren.animation.layer.animation.builder.ParticleSystemBuilder;
import com.velreren.animation.layer.model.Animation;
import com.velreren.animation.layer.recyclerview.FadeInUpAnimator;
import com.velreren.plugin.qimo.QimoApplication;
import com.velreren.plugin.qimo.R;

import org.velreren.basecore.eventbus.MessageEventBusManager;
import org.velreren.basecore.jobquequ.JobManagerUtils;
import org.velreren.basecore.widget.ToastUtils;
import org.velreren.basecore.widget.bubble.BubbleTips1;
import org.velreren.basecore.widget.dialog.AlertDialog1;
import org.velreren.basecore.widget.dialog.AlertDialog2;
import org.velreren.basecore.widget.dialog.EmotionalDialog2;

import cast.dlan.module.event.PanelEvent;
import app.cast.CastManager;
import cast.panel.adapters.DevicesListAdapter;
import cast.devicelist.callbacks.DevicesListPanelViewModel;
import cast.pingback.CastPingback;
import qimo.cast.action.ObserverRegistry;
import cast.util.CountDownTimerHelper;
import cast.util.DlnaLog;
import cast.util.DlnaUtils;
import cast.util.QtpHelper;
import cast.util.WebViewOpener;
import app.vip.ViewLayoutUtils;

/**
 * Also acts as the click listener for five views, telling them apart by reference identity in
 * onClick.
 */
public class DevicesListPanel extends BasePanel implements View.OnClickListener {

    public static final String TAG;
    //==============================================================
    //  UI Controller
    //==============================================================
    DevicesListPanelViewModel castController;
    /**
     * Created in the constructor and handed to the view model as well, so both work on one
     * adapter. The RecyclerView sometimes holds a DelayedRemoveAdapter wrapping it instead.
     */
    DevicesListAdapter deviceAdapter;
    /**
     * Stays null until createContentView calls initCountDown; showAutoPushVideoHint checks for
     * that null.
     */
    private CountDownTimerHelper autoPushCountDown;
    private CountDownTimerHelper.CountDownListener countDownListener;

    BubbleTips1 helpBubbleTips;
    RecyclerView deviceList;
    FrameLayout rootFrameLayout;
    private ImageView topCircleImage;
    private ImageView bottomCircleImage;
    /**
     * connectDialog is rebuilt on every showConnectDialog call, while the other three dialogs are
     * built once and then reshown.
     */
    Dialog connectDialog;
    Dialog llbBlockDialog;
    EmotionalDialog2 qiyiGuoInstallDialog;
    Dialog qtpDialog;
    RelativeLayout autoPushDeviceTip;
    ImageView helpIconView;


    private WebView noDeviceWebView;
    private RelativeLayout headerLayout;
    private RelativeLayout contentLayout;
    private View rootView;
    private TextView wifiTipView;
    private RelativeLayout wifiSettingLayout;
    private TextView searchDeviceView;
    TextView connectTipView;
    private TextView cancelConnectView;
    private ImageButton refreshButton;
    private ImageButton quitButton;

    private Animation particleAnimation;
    private ObjectAnimator topRotateAnimator;
    private ObjectAnimator bottomRotateAnimator;

    /**
     * Set true in onShow, false in onDismiss, and exposed through isShown.
     */
    boolean shown = false;
    /**
     * Computed in prepareAdapter as the per-item add delay times the item count, then used as the
     * wait before the first auto-push hint check.
     */
    long autoPushDelay = 0;
    int hintCount = 0;
    /**
     * Holds the total removal delay computed by the last scrollToLatest call.
     */
    long scrollOffset = 0;
    /**
     * Reset by onShow and onPanelRefresh; sendShowTimePingback measures from it.
     */
    private long startShowTime = 0;
    /**
     * Cleared on every show; while false, checkShowAutoPushVideoHint defers the hint instead of
     * showing it.
     */
    boolean hintChecked = false;
    /**
     * Not reset in onShow, so taps on the search text add up across shows until the tenth one.
     */
    private int searchTapCount = 0;
    /**
     * Set when the user taps cancel or the block dialog appears, and cleared on show. While true,
     * the auto-push countdown cannot be restarted.
     */
    private boolean userCanceled = false;
    //record whether the unknown ssid pingback was sent
    private boolean unknownSsidReported = false;
    /**
     * The top offset already applied to the header, so adjustTranslucentStatusBarUI can shift it
     * by the difference only.
     */
    private int statusBarHeight = 0;

    Activity activity;
    /**
     * Passed to both the adapter and the view model when they are built.
     */
    private int viewMode;

    static {
        TAG = "oa";
    }

    /**
     * Only the adapter and view model are built here. Views are created later, in
     * createContentView.
     */
    public DevicesListPanel(Activity activity, int viewMode) {
        this.activity = activity;
        this.viewMode = viewMode;
        initControllers();
    }

    private void setupTouchListener(@NonNull View view) {
        view.setOnTouchListener(new WifiSettingTouchListener(this));
    }
    /**
     * The list starts invisible; the two branches of updateUIByNetworkType that refresh devices
     * make it visible. Items animate in over 800 ms and out over 400 ms, with 30 passed as the
     * item spacing. The adapter is set last, after the listeners are attached.
     */
    private void initRecyclerView() {
        deviceList.setLayoutManager(new DevicesListLayoutManager(activity, RecyclerView.VERTICAL,
                false));
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(30);
        deviceList.addItemDecoration(spaceItemDecoration);
        FadeInUpAnimator animator=new FadeInUpAnimator();
        ((SimpleItemAnimator)animator).setAddDuration(800);
        ((SimpleItemAnimator)animator).setRemoveDuration(400);
        deviceList.setItemAnimator(animator);

        deviceAdapter.setClickListener(new DeviceSelectListener(this));
        deviceList.addOnScrollListener(new DeviceListScrollListener(this));
        deviceList.setVisibility(View.INVISIBLE);
        deviceList.setAdapter(deviceAdapter);
    }

    /**
     * Passing null empties the device list. The adapter must exist, so calling this before
     * initControllers does nothing.
     */
    private void clearDevices() {
        if (deviceAdapter != null) {
            deviceAdapter.setDevices(null);
            // The footer's help page needs the web view, which onDismiss destroys.
            deviceAdapter.initWebview();
        }
    }

    /**
     * Despite its name, this only asks the view model to refresh. It does nothing if the view
     * model is absent.
     */
    private void releaseController() {
        if (castController != null) {
            castController.refresh();
        }
    }

    /**
     * Resets the main panel's show time, but only when the landscape view is visible and a main
     * panel instance exists.
     */
    private void closeMainPanel() {
        if (CastPanelManager.getInstance().isLandViewVisible()
                && CastPanelManager.getInstance().getCastMainPanel() != null)
        {
            CastPanelManager.getInstance().getCastMainPanel().resetShowTime();
        }
    }


    /**
     * The guards run in order: no hint while the landscape or portrait panel is visible, none
     * while the tip is already visible, none after a user cancel, and none before the countdown
     * exists. Passing all of them only restarts the countdown.
     */
    final void showAutoPushVideoHint() {
        DlnaLog.logDebug(TAG, " showAutoPushVideoHint");
        if (CastPanelManager.getInstance().isLandViewVisible() || CastPanelManager.getInstance().isPortraitViewVisible()) {
            DlnaLog.logWarning(TAG, " showAutoPushVideoHint # from Panel, do Not show!");
            //never show when main view visible
            return;
        }
        if (autoPushDeviceTip != null && autoPushDeviceTip.getVisibility() == View.VISIBLE) {
            DlnaLog.logWarning(TAG, " showAutoPushVideoHint # Already showed, do Not show again!");
            //Already showed, do Not show again
            return;
        }
        if (userCanceled) {
            DlnaLog.logWarning(TAG, " showAutoPushVideoHint # User Canceled, do Not show again!");
            //User Canceled, do Not show again
            return;
        }
        if (autoPushCountDown == null) {
            DlnaLog.logWarning(TAG, " showAutoPushVideoHint # mCountDownTask null!");
            return;
        }

        DlnaLog.logDebug(TAG, " showAutoPushVideoHint # start mCountDownTask");
        autoPushCountDown.restart();
    }


    /**
     * Stops the countdown and sets userCanceled before showing the dialog, so the hint cannot come
     * back during this show. The dialog is built once and reused, so the show pingback is sent
     * only the first time it is built.
     */
    final void showLlbBlockDialog() {
        DlnaLog.logDebug(TAG, " showLlbBlockDialog");
        cancelAutoPushVideo();
        userCanceled = true;

        if (llbBlockDialog != null) {
            llbBlockDialog.show();
            return;
        }

        String content = DlnaUtils.getLlbBlockHint();
        llbBlockDialog = new AlertDialog1.Builder(activity).
                setMessage(content).
                setCanceledOnTouchOutside(false).
                setPositiveButton(DlnaUtils.getLlbBlockHintButtonText(), new DismissLlbBlockDialogClickListener(this)).show();
        CastPingback.sendShowPingback("devices_list_panel", "cast_llb_tips", "");
    }

    /**
     * When the activity is missing or finishing, this only logs an error. Otherwise it builds the
     * dialog once, with cancel and confirm listeners, and reshows the same instance on later
     * calls.
     */
    final void showQiYiGuoInstallGuideDialog() {
        if (activity == null || activity.isFinishing()) {
            DlnaLog.logError(TAG, " showQiYiGuoInstallGuideDialog mActivity is null : ", activity == null);
        } else {
            if (qiyiGuoInstallDialog != null) {
                qiyiGuoInstallDialog.show();
                DlnaLog.logDebug(TAG, " showQiYiGuoInstallGuideDialog dialog is show ");
                return;
            }

            qiyiGuoInstallDialog = new EmotionalDialog2.Builder(activity).
                    setMessage(R.string.dlanmodule_qiyiguo_install_guide_dialog_message).
                    setImage(R.drawable.dlanmodule_qiyiguo_install_guide_dialog_group)
                    .setNegativeButton(R.string.dlanmodule_dialog_btn_cancel, new InstallLaterClickListener(this)).
                            setPositiveButton(R.string.dlanmodule_dialog_btn_sure, new InstallNowClickListener(this)).
                    create();
            qiyiGuoInstallDialog.show();
            DlnaLog.logDebug(TAG, " showQiYiGuoInstallGuideDialog dialog is show ");
        }
    }

    /**
     * Shows a toast and returns when the view model has no play URL, so the dialog is never built
     * in that case. After that, the same dialog instance is reused.
     */
    private void showQtpDialog() {

        if (castController.isPlayUrlEmpty()) {
            ToastUtils.defaultToast(activity, QimoApplication.getContext().getString(R.string.dlanmodule_device_panel_qtp_no_url_tip),
                    1);
            return;
        }

        if (qtpDialog != null) {
            qtpDialog.show();
            return;
        }

        qtpDialog = new AlertDialog2.Builder(activity).
                setMessage(QimoApplication.getContext().getString(R.string.dlanmodule_device_panel_qtp_dialog_message)).
                setCanceledOnTouchOutside(false).
                setPositiveButton(QimoApplication.getContext().getString(R.string.player_cast_btn_sure),
                        new WaitTipClickListener(this)).
                setNegativeButton(QimoApplication.getContext().getString(R.string.player_cast_btn_cancel),
                        new CancelDialogClickListener(this)).show();
    }

    /**
     * The message joins the play and download network info strings. A new dialog replaces the
     * field each time this runs.
     */
    private void showConnectDialog() {

        String content =QtpHelper.getPlayNetWorkInfo() + QtpHelper.getDownloadNetWorkInfo();

        connectDialog = new AlertDialog1.Builder(activity).
                setMessage(content).
                setCanceledOnTouchOutside(false).
                setPositiveButton(QimoApplication.getContext().getString(R.string.player_cast_btn_sure), new DismissConnectDialogClickListener(this)).show();
    }

    private LayerPlayer layerPlayer;

    /**
     * The layer player is created once per panel. The particle animation and both rotators come
     * from initAnimations, so this needs createContentView to have run first.
     */
    private void showPanel() {
        if (layerPlayer == null) {
            layerPlayer = LayerEngine.getInstance().newPlayer(activity);
        }

        layerPlayer.playIn((ViewGroup) rootView.findViewById(R.id.dlanmodule_devices_list_panel_root_fl), particleAnimation);

        rootFrameLayout.post(new ForegroundMaskRunnable(this));

        topRotateAnimator.start();
        bottomRotateAnimator.start();
    }

    /**
     * Before the hint is checked, the hint step is posted after autoPushDelay so it waits out the
     * list's entrance animation. For example, an add delay of 100 with 5 items waits 500 before
     * the deferred runnable runs.
     */
    private void checkShowAutoPushVideoHint() {
        if (hintChecked) {
            showAutoPushVideoHint();
        } else {
            JobManagerUtils.postDelay(new UpdateRunnable(this), autoPushDelay, "DlanModuleDevicesListPanel.checkShowAutoPushVideoHint");
        }
    }

    /**
     * The help bubble is shown at most once, as tracked by DlnaUtils. When it has not been shown
     * yet, it is posted 500 ms later on the help icon.
     */
    private void checkShowDeviceHelpGuide() {
        DlnaLog.logDebug(TAG, " checkShowDeviceHelpGuide");
        if (DlnaUtils.hasShowDeviceHelpGuide()) {
            DlnaLog.logWarning(TAG, " checkShowDeviceHelpGuide #  already showd, ignore!");
            return;
        }
        helpIconView.postDelayed(new TipBubbleRunnable(this), 500);
    }

    /**
     * Every field is null-checked because a dismiss can happen before showPanel or initAnimations
     * has created them.
     */
    private void cancelAnimations() {
        if (layerPlayer != null) {
            layerPlayer.cancelAll();
        }

        if (topRotateAnimator != null) {
            topRotateAnimator.cancel();
        }

        if (bottomRotateAnimator != null) {
            bottomRotateAnimator.cancel();
        }
    }

    /**
     * The adapter has to exist before the view model, which takes it as a constructor argument.
     */
    private void initControllers() {
        deviceAdapter = new DevicesListAdapter(activity, viewMode);
        castController = new DevicesListPanelViewModel(activity, deviceAdapter, viewMode);
    }

    /**
     * Each circle makes one full linear turn every 12 seconds and repeats with no end until
     * cancelAnimations runs.
     */
    private void initAnimations() {
        particleAnimation = new ParticleSystemBuilder(rootView.findViewById(R.id.dlanmodule_devices_list_particle)).build();

        topRotateAnimator = ObjectAnimator.ofFloat(topCircleImage, "rotation", 0.0f, 360.0f);
        topRotateAnimator.setInterpolator(new LinearInterpolator());
        topRotateAnimator.setDuration(12000L);
        topRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);

        bottomRotateAnimator = ObjectAnimator.ofFloat(bottomCircleImage, "rotation", 0.0f, 360.0f);
        bottomRotateAnimator.setInterpolator(new LinearInterpolator());
        bottomRotateAnimator.setDuration(12000L);
        bottomRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * The listener is kept in a field and built with this panel. The helper is given 1000L and 3.
     */
    private void initCountDown() {
        countDownListener = new AutoPushCountDownListener(this);
        autoPushCountDown = new CountDownTimerHelper(countDownListener, 1000L, 3);
    }

    /**
     * Runs on the main thread, and only between the register call in onShow and the unregister
     * call in onDismiss. It ignores events that arrive before the adapter exists.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void handleDevicesPanelUiChangedEvent(PanelEvent event) {
        if (event == null || deviceAdapter == null) {
            return;
        }

        int type = event.getType();
        switch (type) {
            case 8:
                checkShowAutoPushVideoHint();
                break;
            case 9:
                showConnectDialog();
                break;
            case 7:
                // Puts the plain adapter back in place of the DelayedRemoveAdapter wrapper that
                // prepareAdapter or scrollToLatest installed.
                deviceList.setAdapter(deviceAdapter);
                break;
            case 11:
                castController.stopQtpRetry();
                break;

            case 6:
                // The countdown is cancelled only when no device is connected after the refresh.
                releaseController();
                if (CastManager.getInstance().getConnectedDevice() == null) {
                    cancelAutoPushVideo();
                }

                break;

            case 5:
                CastPanelManager.getInstance().hidePanel();
                // Dismisses the panel locally after asking the manager to hide it; onDismiss also
                // unregisters this subscriber.
                onDismiss();
                break;

            case 2:
                updateUIByNetworkType(event.getNetworkType(), event.getInfo());
                break;

            case 10:
                // parseBoolean gives true only for "true" in any letter case, so a null or any
                // other text hides the icon and dismisses an open bubble.
                boolean show= Boolean.parseBoolean(event.getInfo());
                if (helpIconView != null) {
                    helpIconView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
                if (show) {
                    checkShowDeviceHelpGuide();
                }
                if (!show && helpBubbleTips != null && helpBubbleTips.isShowing()) {
                    helpBubbleTips.dismiss();
                }
                break;

            default:
                DlnaLog.logWarning(TAG, " type is : ", event.getType());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == wifiSettingLayout) {
            //jump to wifi setting
            castController.openWifiSettings();

        } else if (v == cancelConnectView) {
            cancelAutoPushVideo();
            userCanceled = true;
            CastPingback.sendClickPingback("devices_list_panel", "cast_last_device", "cont_auto_cancel");

        } else if (v == quitButton) {
            CastPanelManager.getInstance().hidePanel();
            CastPingback.sendClickPingback("devices_list_panel", "cast_device_list", "list_close");

        } else if (v == helpIconView) {
            WebViewOpener.openWebView(activity, "https://www.cast.example/mobile/screenHelp.html", "");
            CastPingback.sendClickPingback("devices_list_panel", "cast_help", "cast_help_click");

        } else if (v == searchDeviceView) {
            // Every tenth tap resets the count to zero and tries to open the diagnostics dialog.
            // Taps one to nine do nothing visible.
            searchTapCount++;
            if (searchTapCount >= 10) {
                searchTapCount = 0;
                showQtpDialog();
            }
        }
    }


    /**
     * Leaves the player alone when the landscape or portrait panel is visible. Otherwise it passes
     * the flag through, with false on show and true on dismiss.
     */
    private void doPlayOrPausePlayer(boolean isPlay) {
        if (CastPanelManager.getInstance().isLandViewVisible() || CastPanelManager.getInstance().isPortraitViewVisible()) {
            DlnaLog.logDebug(TAG, " doPlayOrPausePlayer main panel or half panel is show ");
            return;
        }
        ObserverRegistry.doPauseOrPlayPlayer(isPlay);
        DlnaLog.logDebug(TAG, " doPlayOrPausePlayer doPauseOrPlayPlayer ");
    }

    /**
     * Shifts the header only by the change in top offset. For example, a stored 0 and a new offset
     * of 60 shift the header by 60 and store 60, so a later show that also reports 60 gets a delta
     * of 0 and changes nothing.
     */
    private void adjustTranslucentStatusBarUI() {
        int sbHeight = castController.getTopOffset();
        int deltaPx  = sbHeight - statusBarHeight;
        if (deltaPx == 0) {
            DlnaLog.logDebug(TAG, " adjustTranslucentStatusBarUI ,Ignore!");
            return;
        }

        DlnaLog.logDebug(TAG, " adjustTranslucentStatusBarUI  deltaPx:", deltaPx);
        ViewLayoutUtils.applyTopOffset(headerLayout, deltaPx, 0);
        statusBarHeight = sbHeight;
    }

    /**
     * Stops the countdown and hides the tip. Either part is skipped while its object is still
     * null.
     */
    private void cancelAutoPushVideo() {
        DlnaLog.logDebug(TAG, " cancelAutoPushVideo #");
        if (autoPushCountDown != null) {
            DlnaLog.logDebug(TAG, " cancelAutoPushVideo # stop mCountDownTask");
            autoPushCountDown.stop();
        }
        if (autoPushDeviceTip != null) {
            DlnaLog.logDebug(TAG, " cancelAutoPushVideo # set mAutoPushDeviceTip Gone");
            autoPushDeviceTip.setVisibility(View.GONE);
        }
    }

    private void checkDismissDeviceHelpGuide() {
        DlnaLog.logDebug(TAG, " checkDismissDeviceHelpGuide");
        if (helpBubbleTips != null) {
            helpBubbleTips.dismiss();
        }
    }

    /**
     * The show-time pingback goes out first, while startShowTime still belongs to this show. The
     * adapter's web view is destroyed here, and clearDevices re-creates it on the next show.
     * Unregistering last keeps events flowing until the teardown is done.
     */
    @Override
    public void onDismiss() {
        shown = false;
        sendShowTimePingback();
        closeMainPanel();
        checkDismissDeviceHelpGuide();
        cancelAutoPushVideo();
        cancelAnimations();
        resetDeviceAdapter();
        super.onDismiss();

        castController.onHide();
        doPlayOrPausePlayer(true);

        MessageEventBusManager.getInstance().unregister(this);
    }

    @Override
    public void onShow() {

        adjustTranslucentStatusBarUI();
        // Loads the no-Wi-Fi page up front, so later updateUIByNetworkType calls only reload it
        // when the web view's URL has changed.
        noDeviceWebView.loadUrl("https://static.cast.example/cast_error/nowifi.html");
        shown = true;
        // These per-show flags are reset so the hint, the cancel state and the one-time SSID
        // pingback start fresh on each show.
        hintChecked = false;
        userCanceled = false;
        unknownSsidReported = false;
        startShowTime = System.currentTimeMillis();
        if (autoPushDeviceTip != null) {
            DlnaLog.logDebug(TAG, " onShow # set mAutoPushDeviceTip Gone");
            autoPushDeviceTip.setVisibility(View.GONE);
        }
        if (helpIconView != null) {
            helpIconView.setVisibility(View.VISIBLE);
        }
        // clearDevices runs before prepareAdapter, so autoPushDelay is computed from the emptied
        // list's item count.
        clearDevices();
        showPanel();
        prepareAdapter();

        MessageEventBusManager.getInstance().register(this);

        super.onShow();
        castController.onShow();
        doPlayOrPausePlayer(false);
        checkShowDeviceHelpGuide();

        // Pingback when device panel show
        CastPingback.sendShowPingback("devices_list_panel", "cast_help", "");
        CastPingback.sendPanelShowPingback("devices_list_panel");
    }

    /**
     * Destroys the web view inside the adapter. clearDevices re-initialises it on the next show.
     */
    public void resetDeviceAdapter() {
        if (deviceAdapter != null) {
            deviceAdapter.destroyWebview();
        }
    }
    /**
     * Wraps the adapter and removes every row with staggered delays. When the footer is showing it
     * is left out of the count, so 4 items with a footer give a size of 3. The wrapper is attached
     * before removeAll so the removals animate in the visible list.
     */
    public void scrollToLatest() {
        DelayedRemoveAdapter adapter=new DelayedRemoveAdapter(deviceAdapter,deviceList);
        if (deviceAdapter.isShowFooter()&& deviceAdapter.getItemCount()>0) {
            adapter.setSize(deviceAdapter.getItemCount()-1);
        } else {
            adapter.setSize(deviceAdapter.getItemCount());
        }
        scrollOffset = adapter.getTotalDelay();
        deviceList.setAdapter(adapter);

        adapter.removeAll();
    }


    /**
     * Attaches a wrapper and posts DeviceListShowRunnable to run after the next layout pass. The
     * wrapper's per-item add delay times the item count sets autoPushDelay.
     */
    public void prepareAdapter() {
        DelayedRemoveAdapter adapter=new DelayedRemoveAdapter(deviceAdapter,deviceList);
        deviceList.setAdapter(adapter);

        autoPushDelay = adapter.getAddDelay() * deviceAdapter.getItemCount();

        deviceList.post(new DeviceListShowRunnable(this,adapter));

    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Marks the network status with false, restarts the show timer, and hands NetworkErrorRunnable
     * to the UI thread so it is safe to call from other threads.
     */
    public void onPanelRefresh() {
        castController.updateNetworkStatus(false);
        startShowTime = System.currentTimeMillis();
        activity.runOnUiThread(new NetworkErrorRunnable(this));
    }

    /**
     * Leaves startShowTime unchanged, so a later report still measures from the same start.
     */
    public void flushShowTime() {
        sendShowTimePingback();
    }

    /**
     * Reports only positive durations. A zero or negative result, as happens within the same
     * millisecond or after the clock moves back, is only logged.
     */
    public void sendShowTimePingback() {
        long totalShowTime = System.currentTimeMillis() - startShowTime;
        if (totalShowTime > 0) {
            CastPingback.sendPanelShowTimePingback("devices_list_panel", totalShowTime);
            DlnaLog.logDebug(TAG, " sendDevicePanelShowTimePingback mStartShowTime is : ", startShowTime, " totalShowTime is : ", totalShowTime);
        } else {
            DlnaLog.logDebug(TAG, " sendDevicePanelShowTimePingback totalShowTime is < 0 ");
        }
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.PlayerBottomInOutPopWindowAnimation;
    }

    /**
     * The panel fills the window in both directions and dims whatever lies behind it by half.
     */
    @Override
    public float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getHeight() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * The view is inflated once with the application context, and the activity argument is not
     * used. Later calls return the cached view. initAnimations needs the circle images and
     * initRecyclerView needs the list, so both run only after every findViewById.
     */
    @Override
    protected View createContentView(Activity activity) {
        if (rootView == null) {
            rootView = View.inflate(QimoApplication.getContext(), R.layout.dlanmodule_devices_list_panel, null);
            deviceList = rootView.findViewById(R.id.dlanmodule_devices_list);

            autoPushDeviceTip = rootView.findViewById(R.id.dlanmodule_device_list_auto_connect);
            connectTipView = rootView.findViewById(R.id.dlanmodule_devices_panel_connect_tip);
            cancelConnectView = rootView.findViewById(R.id.dlanmodule_devices_panel_cancel_connect);
            helpIconView = rootView.findViewById(R.id.dlanmodule_cast_main_panel_help_icon);

            wifiTipView = rootView.findViewById(R.id.dlanmodule_devices_panel_wifi_tip);
            wifiSettingLayout = rootView.findViewById(R.id.dlanmodule_devices_panel_wifi_setting_rl);
            searchDeviceView = rootView.findViewById(R.id.dlanmodule_devices_panel_search_device);

            headerLayout = rootView.findViewById(R.id.dlanmodule_device_list_panel_header);
            refreshButton = rootView.findViewById(R.id.dlanmodule_devices_list_panel_refresh);
            quitButton = rootView.findViewById(R.id.dlanmodule_devices_list_panel_quit);
            rootFrameLayout = rootView.findViewById(R.id.dlanmodule_devices_list_panel_root_fl);
            topCircleImage = rootView.findViewById(R.id.dlanmodule_devices_list_panel_background_top_circle);
            bottomCircleImage = rootView.findViewById(R.id.dlanmodule_devices_list_panel_background_bottom_circle);

            noDeviceWebView = rootView.findViewById(R.id.dlanmodule_devices_list_no_device_tip);
            contentLayout = rootView.findViewById(R.id.dlanmodule_devices_list_panel_content);

            // A color of 0 makes the web view's background fully transparent.
            noDeviceWebView.setBackgroundColor(0);
            wifiSettingLayout.setOnClickListener(this);
            setupTouchListener(wifiSettingLayout);
            cancelConnectView.setOnClickListener(this);
            helpIconView.setOnClickListener(this);
            quitButton.setOnClickListener(this);
            searchDeviceView.setOnClickListener(this);

            ViewLayoutUtils.adjustNavigationBarUI(contentLayout, this.activity);
            initAnimations();
            initRecyclerView();
            initCountDown();
        }

        return rootView;
    }

    /**
     * Sends at most one pingback per show, because onShow clears unknownSsidReported. The match
     * ignores case, so "<Unknown SSID>" counts as a match.
     */
    private void checkSendUnknownSsidPingback(String unknownSsidStr) {
        DlnaLog.logDebug(TAG, " checkSendUnknowSsidShowedPingback");
        if (unknownSsidReported) {
            DlnaLog.logWarning(TAG, " checkSendUnknowSsidShowedPingback # already send");
            return;
        }

        if (!TextUtils.isEmpty(unknownSsidStr) && unknownSsidStr.toLowerCase().startsWith("<unknown ssid")) {
            DlnaLog.logDebug(TAG, " checkSendUnknowSsidShowedPingback # send");
            CastPingback.sendShowPingback("devices_list_panel", "cast_nowifissid", "");
            unknownSsidReported = true;
        }
    }

    /**
     * A false argument loads the rotate animation and the pressed icon so the refresh button
     * spins; true stops it and restores the normal icon.
     */
    private void setRefreshAnimating(boolean isWifiOff) {
        if (! isWifiOff) {
            // show the pressed refresh icon and keep it rotating while searching
            android.view.animation.Animation animation = AnimationUtils.loadAnimation(QimoApplication.getContext(), R.anim.dlanmodule_device_panel_circle_rotate_anim);
            refreshButton.setImageResource(R.drawable.dlanmodule_devices_list_panel_refresh_pressed);
            refreshButton.setAnimation(animation);
            refreshButton.startAnimation(animation);

        } else {
            refreshButton.clearAnimation();
            refreshButton.setImageResource(R.drawable.dlanmodule_devices_list_panel_refresh);
        }
    }

    /**
     * Only the values 1, 2 and 3 change the UI; any other value does nothing after logging. The
     * log call turns " ,Info:" into ",Info:" by dropping its first character.
     */
    public void updateUIByNetworkType(int networkTyp, String wifiInfo) {
        DlnaLog.logDebug(TAG, " updateUIByNetworkType ", String.valueOf(networkTyp)," ,Info:".substring(1),wifiInfo);
        // Appends the Wi-Fi info to the tip text and checks it for the unknown-SSID prefix, then
        // shows the list and asks the view model to refresh devices.
        if (networkTyp == 1) {
            String wifiTipStr = QimoApplication.getContext().getString(R.string.dlanmodule_devices_panel_wifi_tip);
            if (! TextUtils.isEmpty(wifiInfo)) {
                checkSendUnknownSsidPingback(wifiInfo);
                wifiTipStr = wifiTipStr + wifiInfo;
            }
            wifiTipView.setText(wifiTipStr);
            wifiSettingLayout.setVisibility(View.GONE);
            searchDeviceView.setText(QimoApplication.getContext().getString(R.string.dlanmodule_devices_panel_search_device));
            setRefreshAnimating(false);
            noDeviceWebView.setVisibility(View.GONE);
            deviceList.setVisibility(View.VISIBLE);
            castController.refreshDevicesList();
        } else if (networkTyp == 2) {
            String wifiTipStr = QimoApplication.getContext().getResources().getString(R.string.dlanmodule_devices_panel_wifi_tip) + QimoApplication.getContext().getResources().getString(R.string.dlanmodule_devices_panel_wifi_hotspot_name);
            if (! TextUtils.isEmpty(wifiInfo)) {
                wifiTipStr = wifiTipStr + wifiInfo;
            }
            wifiTipView.setText(wifiTipStr);
            wifiSettingLayout.setVisibility(View.GONE);
            searchDeviceView.setText(QimoApplication.getContext().getString(R.string.dlanmodule_devices_panel_search_device));
            ToastUtils.defaultToast(activity, QimoApplication.getContext().getString(R.string.dlanmodule_devices_panel_wifi_hotspot_tip), 0);
            noDeviceWebView.setVisibility(View.GONE);
            deviceList.setVisibility(View.VISIBLE);
            setRefreshAnimating(false);
            castController.refreshDevicesList();
        } else if (networkTyp == 3) {
            wifiTipView.setText(wifiInfo);
            wifiSettingLayout.setVisibility(View.VISIBLE);
            searchDeviceView.setText(QimoApplication.getContext().getString(R.string.dlanmodule_devices_panel_no_wifi_tip1));
            CastPingback.sendShowPingback("devices_list_panel", "cast_nowifitips", "");
            deviceList.setVisibility(View.GONE);
            if (! TextUtils.equals("https://static.cast.example/cast_error/nowifi.html", noDeviceWebView.getUrl())) {
                DlnaLog.logDebug(TAG, " updateUIByNetworkType # cache CAST_NO_WIFI_URL");
                noDeviceWebView.loadUrl("https://static.cast.example/cast_error/nowifi.html");
            }
            noDeviceWebView.setVisibility(View.VISIBLE);
            setRefreshAnimating(true);
        }
    }

}
