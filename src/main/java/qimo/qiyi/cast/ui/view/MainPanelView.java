/*
 * Builds and drives a full-screen cast-control panel: it inflates its layout into the given
 * parent, wires clicks to action methods and the seek and volume keys to the presenter's touch
 * listener, and repaints widgets from the inherited state through the show* overrides. Between
 * onShow and onHide it is registered on the message event bus, and handlePanelUiChangedEvent sends
 * each event type to a targeted update method. The earphone, Dolby, speed and barrage toggles keep
 * their on/off state in the selected and activated flags of their icons, and the isXxxOn helpers
 * read those flags back to resolve conflicts. Exposure and click pingbacks are sent along the way,
 * and onHide clears the flags that limit some of them to one per showing.
 */
package qimo.qiyi.cast.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.animation.layer.LayerEngine;
import com.velreren.animation.layer.animation.builder.CircularRevealBuilder;
import com.velreren.animation.layer.model.Animation;
import com.velreren.plugin.qimo.QimoApplication;
import com.velreren.plugin.qimo.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.velreren.basecore.eventbus.MessageEventBusManager;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.basecore.widget.ToastUtils;
import org.velreren.basecore.widget.bubble.BubbleTips1;
import org.velreren.basecore.widget.dialog.AlertDialog2;

import cast.devicelist.callbacks.BasePreviewSeek;
import cast.devicelist.callbacks.CastControlPresenter;
import app.cast.CastDataCenter;
import app.event.DlnaMessageEvent;
import dlan.cast.core.event.PlayControlEvent;
import cast.pingback.CastPingback;
import cast.util.DeviceUtils;
import cast.util.DlnaLog;
import cast.util.DlnaUtils;
import cast.util.WebViewOpener;
import app.vip.ViewLayoutUtils;

/**
 * Implements OnClickListener itself, so a single onClick compares the clicked view by identity
 * against each field. A new clickable widget needs a setOnClickListener call in initView, a branch
 * in onClick and, if it should be counted, a branch in sendClickPingback.
 */
public class MainPanelView extends CastPanel implements View.OnClickListener {

    /**
     * Logging tag passed to every DlnaLog call in this class.
     */
    public static final String TAG = "A";

    /**
     * parent
     */
    ViewGroup parentView;

    /**
     * ui
     */
    private View rootView;
    private RelativeLayout header;
    private ImageButton backButton;
    private TextView deviceNameText;
    private LinearLayout changeDeviceLayout;
    private TextView repushText;
    private RelativeLayout episodeLayout;
    private RelativeLayout rateLayout;
    private ImageView rateIcon;
    private LinearLayout rateLine;
    private TextView rateText;
    private RelativeLayout speedLayout;
    private ImageView speedIcon;
    private TextView speedText;
    private RelativeLayout seekBarLayout;
    TextView currentTimeText;
    private TextView totalTimeText;
    private TextView topCurrentTime;
    private TextView topTotalTime;
    private ImageButton quitButton;
    private RelativeLayout earphoneLayout;
    private ImageView earphoneIcon;
    private TextView earphoneText;
    private RelativeLayout barrageLayout;
    ImageView barrageIcon;
    private TextView barrageText;
    private RelativeLayout languageLayout;
    private ImageView languageIcon;
    private TextView languageText;
    private RelativeLayout multiViewLayout;
    private ImageView multiViewIcon;
    private TextView multiViewText;
    private RelativeLayout dolbyLayout;
    private ImageView dolbyIcon;
    private TextView dolbyText;
    /**
     * Gesture alternative to keyPanel. showTouchPanel keeps one of the two visible, and the update
     * methods push volume, horizontal-hint and play/pause permissions into it.
     */
    private TouchPanelInPlugin touchPanel;
    private ImageView modelChangeIcon;
    private ImageView infoIcon;
    private SeekBar seekBar;
    private TextView stateSolutionText;
    private TextView titleText;
    private ImageButton playNextButton;
    private ProgressBar progressBar;
    private ViewStub guideStub;
    private ImageView statusIcon;
    private ImageView previewBackground;
    private TextView refreshButtonText;
    private LinearLayout topTimeLayout;

    /**
     * Button-based control panel. Its visibility is what isKeyPanelShowing, changeControlModel,
     * showGuide and the pingback choices read to decide which control mode is active.
     */
    private RelativeLayout keyPanel;
    private ImageView fastForwardIcon;
    private ImageView fastBackwardIcon;
    private ImageView volumeUpIcon;
    private ImageView volumeDownIcon;
    private ImageView keyPlayPauseIcon;
    private RelativeLayout bottomControlArea;

    /**
     * Inflated from guideStub on the first showGuide call, whatever the argument, together with
     * the gesture guide fields below. Until then these fields are null.
     */
    private View guideView;
    private RelativeLayout gestureGuideHeader;
    private ImageView gestureGuideImage;
    private ImageView buttonGuideIcon;
    private ImageButton gestureGuideQuit;

    /**
     * Bubble created by showSeekBarAndPlayNextTip. dismissSeekTips checks it for null, because it
     * stays unset until that tip has been shown once.
     */
    BubbleTips1 seekTips;
    /**
     * Built lazily on the first showDanmuSwitchDialog call and shown again as the same instance on
     * later calls.
     */
    private Dialog danmuDialog;

    /**
     * model
     */
    final CastControlPresenter presenter;
    /**
     * Feature-support and status holder that the update methods and click handlers consult. It is
     * created in the constructor before initView, because resetUi already reads its play speed.
     */
    private CastFunctionStatus capability;
    /**
     * Set in onShow, cleared in onHide, and returned by isShowing.
     */
    private boolean panelShowing = false;
    /**
     * Makes sendPanelShowPingbacks send its block exposures once per showing. onHide resets it.
     */
    private boolean showPingbackSent = false;
    /**
     * Set to true only when the guide is shown over the key panel, and cleared whenever the guide
     * is hidden. syncQimoUiSpecialState exposes it.
     */
    private boolean guideShowing = false;

    BubbleTips1 multiViewTips;

    /**
     * var
     */
    private long showStartTime = 0L;
    /**
     * These three flags limit the progress-bar, next-button and refresh-button exposure pingbacks
     * to one each per showing. onHide resets all three, and updateLiveRefreshButton also resets
     * refreshPingbackSent when the button changes label.
     */
    private boolean progressPingbackSent = false;
    private boolean nextPingbackSent = false;
    private boolean refreshPingbackSent = false;

    /**
     * Tags stored on keyPlayPauseIcon. pauseTag means the pause image is showing (status 1 in
     * updateKeyPlayPauseState) and playTag means the play image is showing (status 2). They are
     * loaded from resources and compared with equals.
     */
    private final String playTag;
    private final String pauseTag;
    /**
     * This tag and liveToLatestTag mark which of its two actions refreshButtonText performs at the
     * moment. updateLiveRefreshButton sets them, and refreshLiveOrBackToLatest and
     * sendRefreshShowPingback read them.
     */
    private final String liveRefreshTag;  // 直播间刷新的tag

    private final String liveToLatestTag;  // 直播间回到最新的tag

    /**
     * Status bar height already applied to header. adjustTranslucentStatusBarUI shifts the header
     * only by the difference from this value.
     */
    private int statusBarHeight = 0;  // 状态栏高度


    /**
     * Mirrors whether the rotation was started, so that repeated loading-state updates do not
     * restart the animation on every call.
     */
    private boolean iconAnimating = false;  // 加载动画是否正在执行
    /**
     * Written by updateFunctionArea. While it is false, the show* methods return before touching
     * the barrage, language, earphone, Dolby and speed controls, and updateSpeedIconAndText and
     * updateLanguageIcon do nothing.
     */
    private boolean functionAreaVisible = true;   // 是否显示功能区

    /**
     * Example: a source name of "120.5#300.0" splits into ["120.5", "300.0"], which quit turns
     * into the animation centre (120, 300).
     */
    private static final String POSITION_SEPARATOR = "#";  // 图标位置数据的分隔符

    /**
     * Attached to seekBar in initView.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener(this);

    /**
     * Annotated for EventBus delivery on the main thread. It receives events only between register
     * in onShow and unregister in onHide, and it drops them while CastPanelManager reports the
     * land view as hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePanelUiChangedEvent(DlnaMessageEvent event) {
        if (event == null) {
            return;
        }
        // State 2 is the playing state, as the comment in updateTitle marks it. Several cases
        // below enable controls only then.
        boolean isAvailable = state == 2;
        DlnaLog.logDebug(TAG, " handleMainPanelUiChangedEvent # type is : ", event.getType(), " isAvailable is : ", isAvailable);
        if (!CastPanelManager.getInstance().isLandViewVisible()) {
            DlnaLog.logDebug(TAG, " handlePanelUiChangedEvent main panel is not visible ,return");
            return;
        }
        switch (event.getType()) {
            case 1: {
                // The device name shows unless the state is 3 or 6 (finish text in updateTitle) or
                // 5 (connect failed).
                updateDeviceName(state != 6 && state != 5 && state != 3);
                updateFunctionArea();  // 更新功能区
                // USER_PANEL_RECORD is true when the touch panel was last chosen (see
                // changeControlModel), so false here means key-panel mode. The bottom control area
                // then appears only if multi-view is also available.
                boolean keyPanelVisible = SharedPreferencesFactory.get(activity, "USER_PANEL_RECORD", false);
                if (!keyPanelVisible && presenter.isMultiViewAvailable()) {
                    setKeyPanelBottomControlAreaVisible(true);
                } else {
                    setKeyPanelBottomControlAreaVisible(false);
                }
                // The preference value is passed on as the touch-mode flag, so the refresh button
                // can appear only in key-panel mode.
                updateQimoLiveRefreshVisible(keyPanelVisible);
                updateSeekKeys(state == 2);
                break;
            }

            case 2:
                syncUIState(false);
                break;

            // Sent repeatedly during playback. Each callee writes only visible widgets, and
            // updateLiveRefreshButton returns early unless the label has to change.
            case 3:  // 刷新时间
                updateCurrentTime();
                updateSeekBar();
                updateLiveRefreshButton();
                break;

            // Besides refreshing the total duration, the seek controls are re-evaluated and the
            // bottom area is recomputed with the same rule as case 1.
            case 4: {  // 刷新总时间
                updateTotalTime();
                updateSeekBarLayoutVisible(state == 2);
                updateSeekKeys(state == 2);
                boolean keyPanelVisible1 = SharedPreferencesFactory.get(activity, "USER_PANEL_RECORD", false);
                if (!keyPanelVisible1 && presenter.isMultiViewAvailable()) {
                    setKeyPanelBottomControlAreaVisible(true);
                } else {
                    setKeyPanelBottomControlAreaVisible(false);
                }
                break;
            }

            case 5:
                // The rate button is clickable only while playing and while the presenter does not
                // report hasNoEpisodes.
                updateResolution(presenter.getResolution(), isAvailable && !presenter.hasNoEpisodes());
                break;

            case 6:  // 更新倍速开关和显示的倍速数值
                // Cases 6 to 10 skip state 1 entirely. For speed, earphone and Dolby, state 0
                // counts as available along with state 2, while barrage and language need state 2.
                if (state != 1) {
                    updateSpeedStatus(isAvailable || state == 0);
                }
                break;

            case 7:  // 更新耳机开关
                if (state != 1) {
                    updateEarphoneStatus(isAvailable || state == 0);
                }
                break;

            case 8:  // 更新杜比开关
                if (state != 1) {
                    updateDolbyStatus(isAvailable || state == 0);
                }
                break;

            case 9:  // 更新弹幕开关
                if (state != 1) {
                    updateBarrageStatus(isAvailable);
                }
                break;

            case 10:  // 语言功能状态
                if (state != 1) {
                    updateLanguageStatus(isAvailable);
                }
                break;

            case 11:
                syncUIState(true);
                break;

            case 13: {
                // Disabled in the same states as the device name in case 1.
                boolean isStateAvailable = state != 6 && state != 5 && state != 3;
                // A value carried by the event takes precedence over the presenter.
                // Boolean.parseBoolean gives true only for "true" in any letter case, so a value
                // such as "yes" hides the episode button.
                if (!TextUtils.isEmpty(event.getValue())) {
                    boolean parsedAvailable = Boolean.parseBoolean(event.getValue());
                    updateEpisodeIconAndText(parsedAvailable && isStateAvailable);
                    DlnaLog.logDebug(TAG, " isEpisodeAvailable : ", String.valueOf(parsedAvailable));
                    break;
                }
                boolean isEpisodeAvailable = presenter.isEpisodeAvailable();
                updateEpisodeIconAndText(isEpisodeAvailable && isStateAvailable);
                DlnaLog.logDebug(TAG, " isEpisodeAvailable is : ", String.valueOf(isEpisodeAvailable));
                break;
            }

            case 15:
                ToastUtils.defaultToast(activity, QimoApplication.getContext().getString(R.string.dlanmodule_cast_rate_panel_mp4_switch_m3u8_tip), Toast.LENGTH_LONG);
                break;

            case 16:  // 切换控制模式提示
                showChangeTouchControlModelTip();
                break;

            case 17:
                updatePlayNextBtn(state != 5);
                break;

            case 18:
                // An event with no value hides the preview background.
                if (!TextUtils.isEmpty(event.getValue())) {
                    setSeekPreviewBackgroundVisible(Boolean.parseBoolean(event.getValue()));
                } else {
                    setSeekPreviewBackgroundVisible(false);
                }
                break;

            case 19:
                showDrmErrorDialog();
                break;

            case 20:  // 弹出提示购买vip的页面
                // An event with no value changes nothing, and a value that does not parse as true
                // is passed on as false.
                if (!TextUtils.isEmpty(event.getValue())) {
                    boolean isShowBuyVipPanel = Boolean.parseBoolean(event.getValue());
                    DlnaLog.logDebug(TAG, " isShowBuyVipPanel is : ", isShowBuyVipPanel);
                    showBuyVipPanel(isShowBuyVipPanel);
                }
                break;

            case 22:  // 更新分屏开关
                // Unlike cases 6 to 10, this case is not skipped in state 1.
                updateMultiViewStatus(isAvailable);
                break;

            // Event types with no case, such as 12, 14 and 21, are ignored.
            default:
                break;

        }

    }

    /**
     * The order of steps matters. parentView must be set before initView adds rootView to it. The
     * presenter must exist before initView asks it for the touch listener. capability must exist
     * before resetUi reads its speed. The tags must be loaded before initData writes them onto the
     * play/pause key.
     */
    public MainPanelView(Activity activity, ViewGroup parent, int panelType) {
        super(activity, panelType);
        this.parentView = parent;
        parentView.setOnTouchListener(new ConsumeTouchListener2(this));  // 设置消费事件
        presenter = new CastControlPresenter(this.activity, this.mode);
        capability = new CastFunctionStatus();
        playTag = QimoApplication.getContext().getString(R.string.dlanmodule_main_panel_key_play_tag);
        pauseTag = QimoApplication.getContext().getString(R.string.dlanmodule_main_panel_key_pause_tag);
        liveRefreshTag = QimoApplication.getContext().getString(R.string.dlanmodule_cast_main_panel_live_refresh_tag);
        liveToLatestTag = QimoApplication.getContext().getString(R.string.dlanmodule_cast_main_panel_live_to_latest_tag);
        initView();  // init view
        initData();  // init data
    }

    /**
     * The layout is inflated without a parent, so the root's layout_ attributes from XML are not
     * applied, and addView at the end uses the parent's default layout params.
     */
    protected void initView() {
        rootView = View.inflate(QimoApplication.getContext(), R.layout.dlanmodule_cast_main_panel, null);
        header = (RelativeLayout) rootView.findViewById(R.id.dlanmodule_cast_main_panel_header);
        backButton = (ImageButton) rootView.findViewById(R.id.dlanmodule_cast_main_panel_back);
        deviceNameText = (TextView) rootView.findViewById(R.id.dlanmodule_cast_main_panel_device_name);
        changeDeviceLayout = (LinearLayout) rootView.findViewById(R.id.dlanmodule_cast_main_panel_change_device);
        repushText = (TextView) rootView.findViewById(R.id.dlanmodule_cast_main_panel_repush);
        seekBarLayout = (RelativeLayout) rootView.findViewById(R.id.dlanmodule_cast_main_panel_seekbar_ly);
        quitButton = (ImageButton) rootView.findViewById(R.id.dlanmodule_cast_main_panel_quit);
        statusIcon = (ImageView) rootView.findViewById(R.id.dlanmodule_cast_main_panel_status_icon);
        titleText = (TextView) rootView.findViewById(R.id.dlanmodule_cast_main_panel_title);
        stateSolutionText = (TextView) rootView.findViewById(R.id.dlanmodule_cast_main_panel_state_solution);
        currentTimeText = (TextView) rootView.findViewById(R.id.dlanmodule_cast_main_panel_current_time);
        totalTimeText = (TextView) rootView.findViewById(R.id.dlanmodule_cast_main_panel_total_time);
        topCurrentTime = (TextView) rootView.findViewById(R.id.dlanmodule_cast_main_panel_top_current_time);
        topTotalTime = (TextView) rootView.findViewById(R.id.dlanmodule_cast_main_panel_top_total_time);
        episodeLayout = (RelativeLayout) rootView.findViewById(R.id.dlanmodule_cast_main_panel_qimo_episode_rl);
        rateLayout = (RelativeLayout) rootView.findViewById(R.id.dlanmodule_cast_main_panel_qimo_rate_rl);
        rateIcon = (ImageView) rootView.findViewById(R.id.dlanmodule_cast_main_panel_qimo_rate_icon);
        rateText = (TextView) rootView.findViewById(R.id.dlanmodule_cast_main_panel_qimo_rate_text);
        speedLayout = (RelativeLayout) rootView.findViewById(R.id.dlanmodule_cast_main_panel_speed_rl);
        speedIcon = (ImageView) rootView.findViewById(R.id.dlanmodule_cast_main_panel_speed_icon);
        speedText = (TextView) rootView.findViewById(R.id.dlanmodule_cast_main_panel_speed_text);
        rateLine = (LinearLayout) rootView.findViewById(R.id.dlanmodule_cast_main_panel_qimo_rate_line);
        earphoneLayout = (RelativeLayout) rootView.findViewById(R.id.dlanmodule_cast_main_panel_earphone_rl);
        earphoneIcon = (ImageView) rootView.findViewById(R.id.dlanmodule_cast_main_panel_earphone_icon);
        earphoneText = (TextView) rootView.findViewById(R.id.dlanmodule_cast_main_panel_earphone_text);
        barrageLayout = (RelativeLayout) rootView.findViewById(R.id.dlanmodule_cast_main_panel_barrage_rl);
        barrageIcon = (ImageView) rootView.findViewById(R.id.dlanmodule_cast_main_panel_barrage_icon);
        barrageText = (TextView) rootView.findViewById(R.id.dlanmodule_cast_main_panel_barrage_text);
        languageLayout = (RelativeLayout) rootView.findViewById(R.id.dlanmodule_cast_main_panel_language_rl);
        languageIcon = (ImageView) rootView.findViewById(R.id.dlanmodule_cast_main_panel_language_icon);
        languageText = (TextView) rootView.findViewById(R.id.dlanmodule_cast_main_panel_language_text);
        multiViewLayout = (RelativeLayout) rootView.findViewById(R.id.dlanmodule_cast_main_panel_multi_view_rl);
        multiViewIcon = (ImageView) rootView.findViewById(R.id.dlanmodule_cast_main_panel_multi_view_icon);
        multiViewText = (TextView) rootView.findViewById(R.id.dlanmodule_cast_main_panel_multi_view_text);
        dolbyLayout = (RelativeLayout) rootView.findViewById(R.id.dlanmodule_cast_main_panel_dolby_rl);
        dolbyIcon = (ImageView) rootView.findViewById(R.id.dlanmodule_cast_main_panel_dolby_icon);
        dolbyText = (TextView) rootView.findViewById(R.id.dlanmodule_cast_main_panel_dolby_text);
        touchPanel = (TouchPanelInPlugin) rootView.findViewById(R.id.dlanmodule_cast_main_panel_touch_panel);  // 触摸面板

        // The five key buttons are looked up inside keyPanel, not in the whole root.
        keyPanel = (RelativeLayout) rootView.findViewById(R.id.dlanmodule_cast_main_panel_key_panel);
        fastForwardIcon = (ImageView) keyPanel.findViewById(R.id.dlanmodule_cast_main_panel_key_panel_fast_forward);
        fastBackwardIcon = (ImageView) keyPanel.findViewById(R.id.dlanmodule_cast_main_panel_key_panel_fast_backward);
        volumeUpIcon = (ImageView) keyPanel.findViewById(R.id.dlanmodule_cast_main_panel_key_panel_volume_up);
        volumeDownIcon = (ImageView) keyPanel.findViewById(R.id.dlanmodule_cast_main_panel_key_panel_volume_down);
        keyPlayPauseIcon = (ImageView) keyPanel.findViewById(R.id.dlanmodule_cast_main_panel_key_panel_play);

        modelChangeIcon = (ImageView) rootView.findViewById(R.id.dlanmodule_cast_main_panel_model_change_icon);
        infoIcon = (ImageView) rootView.findViewById(R.id.dlanmodule_cast_main_panel_info_icon);
        seekBar = (SeekBar) rootView.findViewById(R.id.dlanmodule_cast_main_panel_seekbar);
        guideStub = (ViewStub) rootView.findViewById(R.id.dlanmodule_cast_main_panel_guide);
        playNextButton = (ImageButton) rootView.findViewById(R.id.dlanmodule_cast_main_panel_play_next);
        progressBar = (ProgressBar) rootView.findViewById(R.id.dlanmodule_cast_main_panel_progress);  // 进度条
        bottomControlArea = (RelativeLayout) rootView.findViewById(R.id.dlanmodule_cast_main_panel_key_panel_bottom_control_area);
        previewBackground = (ImageView) rootView.findViewById(R.id.dlanmodule_cast_main_panel_functional_area_background);
        refreshButtonText = (TextView) rootView.findViewById(R.id.dlanmodule_cast_main_panel_refresh_btn);
        topTimeLayout = (LinearLayout) rootView.findViewById(R.id.dlanmodule_cast_main_panel_top_time_layout);

        /*关联事件*/
        backButton.setOnClickListener(this);
        quitButton.setOnClickListener(this);
        repushText.setOnClickListener(this);
        changeDeviceLayout.setOnClickListener(this);
        episodeLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        speedLayout.setOnClickListener(this);
        earphoneLayout.setOnClickListener(this);
        barrageLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        multiViewLayout.setOnClickListener(this);
        dolbyLayout.setOnClickListener(this);
        modelChangeIcon.setOnClickListener(this);
        infoIcon.setOnClickListener(this);
        refreshButtonText.setOnClickListener(this);
        // The four seek and volume keys use the presenter's touch listener instead of onClick, so
        // they have no branch in onClick or sendClickPingback.
        fastForwardIcon.setOnTouchListener(presenter.getTouchListener());  // 快进
        fastBackwardIcon.setOnTouchListener(presenter.getTouchListener());
        volumeUpIcon.setOnTouchListener(presenter.getTouchListener());
        volumeDownIcon.setOnTouchListener(presenter.getTouchListener());
        keyPlayPauseIcon.setOnClickListener(this);

        stateSolutionText.setOnClickListener(this);
        playNextButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(seekBarListener);

        /*部分UI复原缺省值*/
        resetUi();
        /*添加播放模块控制面板*/
        parentView.addView(rootView);
    }

    /**
     * init数据
     */
    private void initData() {
        // Runs once at construction. It repeats onShow's function-area and panel-mode refresh, but
        // without event registration, syncUIState or pingbacks.
        updateKeyPlayPauseState();
        updateFunctionArea();
        updateEpisodeIconAndText(presenter.isEpisodeAvailable());
        updateSpeedIconAndText(presenter.isNotNetworkCast());
        updateLanguageIcon(presenter.isLocalPlayback());
        updateMultiViewIconAndText(presenter.hasMultipleViews());
        boolean keyPanelVisible = SharedPreferencesFactory.get(activity, "USER_PANEL_RECORD", false);  // 拿界面状态
        if (keyPanelVisible) {
            showTouchPanel(true);
        } else {
            showTouchPanel(false);
        }
    }

    @Override
    public void showUnConnected() {
        // super runs first, and the inherited state is read afterwards.
        super.showUnConnected();
        updateStatusIcon(state);
        updateTitle(state);
        updateResolution(presenter.getResolution(), false);
        updateDeviceName(false);
        updateSeekBarLayoutVisible(false);
        updateSeekKeys(false);
        updateVolumeKeys(false);  // 禁止音量控制
        // The progress bar stays visible in touch mode even while disconnected.
        setProgressBarVisible(!isKeyPanelShowing());
        setTimeLayoutVisibility(false);
        updatePlayPauseKey(false);
        updateEpisodeIconAndText(false);
        updatePlayNextBtn(true);
        updateMultiViewStatus(false);

        // The exposure pingback is sent only when lastState differs from state, so repeated calls
        // in the same state do not resend it.
        if (lastState != state) {
            CastPingback.sendShowPingback("main_panel", "discon_control", "");
        }

        // onHide unregisters this view from the event bus and resets the per-showing pingback
        // flags, so after a disconnect handlePanelUiChangedEvent receives nothing until the next
        // onShow. It runs before the early return below, so it happens in both function-area
        // modes.
        onHide();
        if (!functionAreaVisible) {
            return;
        }
        updateBarrageStatus(false);
        updateLanguageStatus(false);
        updateRelativeUi(false);
    }

    /**
     * 更新耳机、杜比、倍速的相关状态
     */
    private void updateRelativeUi(boolean isAvailable) {
        // The three locals hold checkFunctionDisabled results, where true means blocked, so each
        // feature gets the negation. Passing false for isShow keeps this refresh from toasting.
        // Example: if the Dolby icon reads as on, checkConflict("Earphone") returns true, and the
        // earphone is shown disabled.
        if (!isAvailable) {
            updateEarphoneStatus(false);
            updateDolbyStatus(false);
            updateSpeedStatus(false);
            return;
        }
        boolean isEarphoneOn = checkFunctionDisabled("Earphone", 0, false);
        boolean isDolbyOn = checkFunctionDisabled("Dolby", 0, false);
        boolean isSpeedOn = checkFunctionDisabled("PlaySpeed", 0, false);
        DlnaLog.logDebug(TAG, " updateRelativeUi ", isEarphoneOn, isDolbyOn, isSpeedOn);
        updateEarphoneStatus(!isEarphoneOn);
        updateDolbyStatus(!isDolbyOn);
        updateSpeedStatus(!isSpeedOn);
    }


    @Override
    public void showFinished() {
        // A connected non-VIP session resets the player and returns before super or any repaint.
        if (presenter.isConnected()) {
            if (!presenter.isVip()) {
                presenter.resetPlayer();
                DlnaLog.logDebug(TAG, " showFinished not execute");
                return;
            }
        }
        super.showFinished();
        updateTitle(state);
        updateStatusIcon(state);
        updateResolution(presenter.getResolution(), false);
        updateDeviceName(false);
        updateSeekBarLayoutVisible(false);
        updateSeekKeys(false);
        updateVolumeKeys(false);  // 禁止音量控制
        setProgressBarVisible(false);
        setTimeLayoutVisibility(false);
        updatePlayPauseKey(false);
        // Unlike showUnConnected, the episode button follows the presenter here, and the progress
        // bar is hidden even in touch mode.
        updateEpisodeIconAndText(presenter.isEpisodeAvailable());
        updatePlayNextBtn(true);
        updateMultiViewStatus(false);

        if (lastState != state) {
            CastPingback.sendShowPingback("main_panel", "end_control", "");
        }

        if (!functionAreaVisible) {
            return;
        }
        updateBarrageStatus(false);
        updateLanguageStatus(false);
        updateRelativeUi(false);
    }

    @Override
    public void showPlayingOrPaused() {
        // updateKeyPlayPauseState sets the key icon and tag from the presenter's play state before
        // the rest of the repaint.
        super.showPlayingOrPaused();
        updateKeyPlayPauseState();
        // presenter.getVideoId() is compared with the opposite label before setTag stores the new
        // one, so an exposure pingback is sent only when the comparison matches the other label.
        if (presenter.isAdShowing()) {
            if (TextUtils.equals(presenter.getVideoId(), "pause_control")) {
                CastPingback.sendShowPingback("main_panel", "play_control", "");
            }
            presenter.setTag("play_control");
        } else {
            if (TextUtils.equals(presenter.getVideoId(), "play_control")) {
                CastPingback.sendShowPingback("main_panel", "pause_control", "");
            }
            presenter.setTag("pause_control");
        }
        updateStatusIcon(state);
        updateTitle(state);
        updateResolution(presenter.getResolution(), !presenter.hasNoEpisodes());
        updateDeviceName(true);
        updateSeekBarLayoutVisible(true);
        updateSeekKeys(true);
        updateVolumeKeys(true);
        updatePlayPauseKey(true);
        // The top time row and progress bar appear only in touch mode, because the key panel has
        // its own bottom area.
        setProgressBarVisible(!isKeyPanelShowing());
        setTimeLayoutVisibility(!isKeyPanelShowing());
        updateEpisodeIconAndText(presenter.isEpisodeAvailable());
        updatePlayNextBtn(true);
        updateMultiViewStatus(true);

        // When the function area is hidden, the reduced exposure set is sent, which has no speed,
        // barrage, earphone, Dolby or language entries.
        if (!functionAreaVisible) {
            sendPanelShowPingbacks(false);
            return;
        }
        updateBarrageStatus(true);
        updateLanguageStatus(true);
        updateRelativeUi(true);
        sendPanelShowPingbacks(true);
    }

    @Override
    public void showStarting() {
        // This is the only show* override that calls updateFunctionArea, so the cast mode can
        // switch the function area on or off here.
        super.showStarting();
        updateStatusIcon(state);
        updateTitle(state);
        updateDeviceName(true);
        updateResolution(presenter.getResolution(), false);
        updateFunctionArea();
        updateEpisodeIconAndText(presenter.isEpisodeAvailable());
        updateSeekBarLayoutVisible(false);
        updateSeekKeys(false);
        updateVolumeKeys(true);
        updatePlayPauseKey(false);
        setProgressBarVisible(!isKeyPanelShowing());
        setTimeLayoutVisibility(false);
        updatePlayNextBtn(true);
        updateMultiViewStatus(false);

        if (lastState != state) {
            CastPingback.sendShowPingback("main_panel", "cont_control", "");
        }

        if (!functionAreaVisible) {
            return;
        }

        updateBarrageStatus(false);
        updateLanguageStatus(false);
        // Earphone, Dolby and speed are evaluated as available even while starting, but barrage
        // and language stay greyed until playback.
        updateRelativeUi(true);
    }

    @Override
    public void showCastFailed() {
        super.showCastFailed();
        updateStatusIcon(state);
        updateTitle(state);
        updateResolution(presenter.getResolution(), false);
        updateDeviceName(true);
        updateSeekBarLayoutVisible(false);
        updateSeekKeys(false);
        updateVolumeKeys(false);
        setProgressBarVisible(!isKeyPanelShowing());
        setTimeLayoutVisibility(false);
        updatePlayPauseKey(false);
        updateEpisodeIconAndText(presenter.isEpisodeAvailable());
        updatePlayNextBtn(true);
        updateMultiViewStatus(false);

        if (lastState != state) {
            CastPingback.sendShowPingback("main_panel", "error_control", "");
        }

        if (!functionAreaVisible) {
            return;
        }
        updateBarrageStatus(false);
        updateLanguageStatus(false);
        updateRelativeUi(false);
    }

    /**
     * Unlike the other non-playing states, seek, volume and play/pause stay enabled here and the
     * seek bar layout may show, though the top time row is hidden.
     */
    @Override
    public void showNetworkError() {
        super.showNetworkError();
        updateStatusIcon(state);
        updateTitle(state);
        updateResolution(presenter.getResolution(), false);
        updateDeviceName(true);
        updateSeekBarLayoutVisible(true);
        updateSeekKeys(true);
        updateVolumeKeys(true);
        setProgressBarVisible(!isKeyPanelShowing());
        setTimeLayoutVisibility(false);
        updatePlayPauseKey(true);
        updateEpisodeIconAndText(presenter.isEpisodeAvailable());
        updatePlayNextBtn(true);
        updateMultiViewStatus(false);

        if (lastState != state) {
            CastPingback.sendShowPingback("main_panel", "net_control", "");
        }

        if (!functionAreaVisible) {
            return;
        }
        updateBarrageStatus(false);
        updateLanguageStatus(false);
        updateRelativeUi(false);
    }

    @Override
    public void showTransitioned() {
        // Sends no pingback and has no function-area early return. The barrage, language and
        // related controls keep whatever they showed before.
        super.showTransitioned();
        updateStatusIcon(state);
        updateTitle(state);
        updateResolution(presenter.getResolution(), false);
        updateDeviceName(true);
        updateSeekBarLayoutVisible(false);
        updateSeekKeys(false);
        updateVolumeKeys(true);
        updatePlayPauseKey(false);
        setProgressBarVisible(!isKeyPanelShowing());
        setTimeLayoutVisibility(false);
        updateEpisodeIconAndText(presenter.isEpisodeAvailable());
        updateMultiViewStatus(false);
        updatePlayNextBtn(true);

    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            DlnaLog.logWarning(TAG, "onClick # view is null!");
            return;
        }

        if (v == backButton) {
            onBackClicked();

        } else if (v == quitButton) {
            quit();

        } else if (v == changeDeviceLayout) {
            // The display time is reported because the device list panel takes over. showStartTime
            // is not restarted here.
            changeDevice();
            sendMainPanelShowTimePingback();

        } else if (v == episodeLayout) {
            showEpisodePanel();

        } else if (v == rateLayout) {
            showRatePanel();

        } else if (v == speedLayout) {
            onSpeedClicked();

        } else if (v == earphoneLayout) {
            switchEarphone();

        } else if (v == barrageLayout) {
            switchDanmu();

        } else if (v == dolbyLayout) {
            switchDolby();

        } else if (v == languageLayout) {
            onLanguageClicked();

        } else if (v == multiViewLayout) {
            onMultiViewClicked();

        } else if (v == modelChangeIcon) {
            changeControlModel();

        } else if (v == infoIcon) {
            openHelpPage();

        } else if (v == keyPlayPauseIcon) {  // 点击暂停或者开始
            keyPlayPauseClicked();

        } else if (v == stateSolutionText) {
            openQuestionPage();

        } else if (v == playNextButton) {
            playNext();

        } else if (v == refreshButtonText) {  // 刷新直播间
            refreshLiveOrBackToLatest();

        } else if (v == repushText) { // 重试
            retryCast();

        } else {
            // Unknown views still fall through to sendClickPingback, which sends nothing for them.
            DlnaLog.logWarning(TAG, "onClick # view:", v, " is clicked, but do nothing!");

        }

        /*打点*/
        sendClickPingback(v);
    }

    /**
     * 点击打点
     *
     * @param v
     */
    private void sendClickPingback(View v) {
        // The presenter's video id goes in the second argument of most click pingbacks.
        String memory = presenter.getVideoId();
        String blockValue = "main_panel";
        if (v == backButton) {
            CastPingback.sendClickPingback(blockValue, memory, "cast_f_back_halfscreen");
        } else if (v == quitButton) {
            CastPingback.sendClickPingback(blockValue, memory, "cast_f_quit");
        } else if (v == changeDeviceLayout) {
            CastPingback.sendClickPingback(blockValue, memory, "cast_device");
        } else if (v == episodeLayout) {
            CastPingback.sendClickPingback(blockValue, memory, "cast_f_xj");
        } else if (v == rateLayout) {
            CastPingback.sendClickPingback(blockValue, memory, "cast_h_cc");
        } else if (v == speedLayout) {
            CastPingback.sendClickPingback(blockValue, memory, "bsbfrk");
        } else if (v == languageLayout) {
            CastPingback.sendClickPingback(blockValue, memory, "cast_langu");
        } else if (v == multiViewLayout) {
            CastPingback.sendClickPingback(blockValue, "cast_multiview_btn", "cast_multiview_btn", presenter.getExtraParams());
        } else if (v == modelChangeIcon) {
            // This is evaluated after changeControlModel. A visible key panel means the user just
            // left the blank (touch) panel, so the click is logged against it and the key panel's
            // exposure follows.
            if (keyPanel.getVisibility() == View.VISIBLE) {
                CastPingback.sendClickPingback(blockValue, "cast_blank_panel", "trans_key");
                CastPingback.sendShowPingback("main_panel", "cast_key_panel", "");
            } else {
                CastPingback.sendClickPingback(blockValue, "cast_key_panel", "trans_blank");
                CastPingback.sendShowPingback("main_panel", "cast_blank_panel", "");
            }
        } else if (v == infoIcon) {
            CastPingback.sendClickPingback(blockValue, "cast_help", "cast_help_click");
            CastPingback.sendShowPingback("main_panel", "cast_useintro_block", "");
        } else if (v == keyPlayPauseIcon) {
            // The tag is read after keyPlayPauseClicked flipped it. pauseTag therefore means
            // playback was just resumed, and playTag means it was just paused.
            if (pauseTag.equals(keyPlayPauseIcon.getTag())) {
                CastPingback.sendClickPingback(blockValue, "cast_key_panel", "cast_f_resume");
            } else if (playTag.equals(keyPlayPauseIcon.getTag())) {
                CastPingback.sendClickPingback(blockValue, "cast_key_panel", "cast_f_pause");
            }
        } else if (v == stateSolutionText) {
            CastPingback.sendClickPingback(blockValue, memory, "cast_f_solution");
        } else if (v == playNextButton) {
            CastPingback.sendClickPingback(blockValue, "cast_next", "cast_next");
        } else if (v == repushText) {
            CastPingback.sendClickPingback(blockValue, memory, "cast_retry");
        }
    }

    /**
     * 面板曝光打点，只发送一次
     *
     */
    private void sendPanelShowPingbacks(boolean isAvailable) {
        if (showPingbackSent) {
            return;
        }
        String blockValue = "main_panel";
        if (!isAvailable) {
            CastPingback.sendShowPingback(blockValue, "cast_device", "");
            if (episodeLayout.getVisibility() == View.VISIBLE) {
                CastPingback.sendShowPingback(blockValue, "cast_episode", "");
            }
            // rateText's selected flag comes from updateResolution: "cast_cc" when the rate button
            // was enabled, "cast_cc_ash" otherwise.
            CastPingback.sendShowPingback(blockValue, rateText.isSelected() ? "cast_cc" : "cast_cc_ash", "");

            if (touchPanel.getVisibility() == View.VISIBLE) {
                CastPingback.sendShowPingback(blockValue, "cast_blank_panel", "");
            }
            if (keyPanel.getVisibility() == View.VISIBLE) {
                CastPingback.sendShowPingback(blockValue, "cast_key_panel", "");
            }
            showPingbackSent = true;

        } else {
            CastPingback.sendShowPingback(blockValue, "cast_device", "");
            if (episodeLayout.getVisibility() == View.VISIBLE) {
                CastPingback.sendShowPingback(blockValue, "cast_episode", "");
            }
            CastPingback.sendShowPingback(blockValue, rateText.isSelected() ? "cast_cc" : "cast_cc_ash", "");
            CastPingback.sendShowPingback(blockValue, speedIcon.isSelected() ? "cast_speed" : "cast_speed_ash", "");

            // The codes match updateBarrageStatus: 1 is on, 2 is off, and any other value is
            // greyed out.
            int rate = capability.getCurrentRate();
            if (rate == 1) {
                CastPingback.sendShowPingback(blockValue, "cast_danmu_on", "");
            } else if (rate == 2) {
                CastPingback.sendShowPingback(blockValue, "cast_danmu_off", "");
            } else {
                CastPingback.sendShowPingback(blockValue, "cast_danmu_ash", "");
            }

            // Activated without selected is off, both flags together are on, and selected without
            // activated is greyed. The fourth combination sends nothing.
            if (!earphoneIcon.isSelected() && earphoneIcon.isActivated()) {
                CastPingback.sendShowPingback(blockValue, "cast_miting_off", "");
            } else if (earphoneIcon.isSelected() && earphoneIcon.isActivated()) {
                CastPingback.sendShowPingback(blockValue, "cast_miting_on", "");
            } else if (earphoneIcon.isSelected() && !earphoneIcon.isActivated()) {
                CastPingback.sendShowPingback(blockValue, "cast_miting_ash", "");
            }

            if (!dolbyIcon.isSelected() && dolbyIcon.isActivated()) {
                CastPingback.sendShowPingback(blockValue, "cast_dolby_off", "");
            } else if (dolbyIcon.isSelected() && dolbyIcon.isActivated()) {
                CastPingback.sendShowPingback(blockValue, "cast_dolby_on", "");
            } else if (dolbyIcon.isSelected() && !dolbyIcon.isActivated()) {
                CastPingback.sendShowPingback(blockValue, "cast_dolby_ash", "");
            }

            CastPingback.sendShowPingback(blockValue, languageIcon.isSelected() ? "cast_langu" : "cast_langu_ash", "");
            if (touchPanel.getVisibility() == View.VISIBLE) {
                CastPingback.sendShowPingback(blockValue, "cast_blank_panel", "");
            }
            if (keyPanel.getVisibility() == View.VISIBLE) {
                CastPingback.sendShowPingback(blockValue, "cast_key_panel", "");
            }
            showPingbackSent = true;

        }
    }

    /**
     * True only while the guide is shown over the key panel.
     */
    public boolean syncQimoUiSpecialState() {
        return guideShowing;
    }


    /**
     * Hands the presenter to the base class under its BasePreviewSeek type.
     */
    @Override
    protected BasePreviewSeek getCastControl() {
        return presenter;
    }


    /**
     * update duration ui
     */
    public void updateTotalTime() {
        // Only visible labels are written. Hidden ones get the current duration when
        // setTimeLayoutVisibility or setKeyPanelBottomControlAreaVisible shows them, since both
        // call this method.
        if (totalTimeText != null && totalTimeText.getVisibility() == View.VISIBLE) {
            totalTimeText.setText(DlnaUtils.formatDuration(presenter.getShowDuration()));
        }
        if (topTotalTime != null && topTotalTime.getVisibility() == View.VISIBLE) {
            topTotalTime.setText(DlnaUtils.formatDuration(presenter.getShowDuration()));
        }
    }

    /**
     * update title
     *
     * @param controlState
     */
    public void updateTitle(int controlState) {
        if (titleText == null) {
            DlnaLog.logWarning(TAG, " updateTitle title is null");
            return;
        }
        DlnaLog.logDebug(TAG, " state is :", String.valueOf(controlState));
        switch (controlState) {
            case 0:
            case 1:
                if (QimoApplication.getContext().getString(R.string.dlanmodule_cast_main_panel_state_transition_text)
                        .equals(titleText.getText())) {
                    return;
                }
                stateSolutionText.setVisibility(View.GONE);
                repushText.setVisibility(View.GONE);
                titleText.setText(QimoApplication.getContext().getString(R.string.dlanmodule_cast_main_panel_state_transition_text));
                break;

            case 2:  // 正在播放
                stateSolutionText.setVisibility(View.GONE);
                repushText.setVisibility(View.GONE);
                titleText.setText(presenter.getVideoName());
                break;

            case 3:
            case 6:
                if (QimoApplication.getContext().getString(R.string.dlanmodule_cast_main_panel_state_finish_text)
                        .equals(titleText.getText())) {
                    return;
                }
                stateSolutionText.setVisibility(View.GONE);
                repushText.setVisibility(View.VISIBLE);
                stateSolutionText.setVisibility(View.GONE);
                titleText.setText(QimoApplication.getContext().getString(R.string.dlanmodule_cast_main_panel_state_finish_text));
                break;

            case 4: {
                String result = DlnaUtils.abbreviateTitle(presenter.getCastTitle(), 35);
                if (presenter.isLiveSource()) {
                    stateSolutionText.setVisibility(View.GONE);
                } else {
                    stateSolutionText.setVisibility(View.VISIBLE);
                }
                titleText.setText(result);
                repushText.setVisibility(View.GONE);
                break;
            }

            case 5:  // 连接失败
                if (QimoApplication.getContext().getString(R.string.dlanmodule_cast_main_panel_state_connect_failed)
                        .equals(titleText.getText())) {
                    return;
                }
                stateSolutionText.setVisibility(View.VISIBLE);
                repushText.setVisibility(View.GONE);
                titleText.setText(QimoApplication.getContext().getString(R.string.dlanmodule_cast_main_panel_state_connect_failed));
                break;

            case 7:  // 网络差
                if (QimoApplication.getContext().getString(R.string.dlanmodule_cast_main_panel_state_network_error_text)
                        .equals(titleText.getText())) {
                    return;
                }
                stateSolutionText.setVisibility(View.GONE);
                repushText.setVisibility(View.GONE);
                titleText.setText(QimoApplication.getContext().getString(R.string.dlanmodule_cast_main_panel_state_network_error_text));
                break;

            default:

                break;
        }
    }

    /**
     * 根据是否需要刷新提示切换按钮为“刷新”或“回到最新”
     */
    public void updateLiveRefreshButton() {
        // A GONE button is left alone. updateQimoLiveRefreshVisible re-sends its exposure when it
        // shows the button again.
        if (refreshButtonText == null || refreshButtonText.getVisibility() == View.GONE) {
            return;
        }

        if (presenter.shouldShowRefreshTip()) {
            // The tag check keeps repeated time ticks from resetting the text. On a real switch,
            // clearing refreshPingbackSent lets the new label's exposure go out once.
            if (liveRefreshTag.equals(refreshButtonText.getTag())) {
                return;
            }
            refreshButtonText.setText(R.string.dlanmodule_cast_main_panel_live_refresh_btn_name);
            refreshButtonText.setTag(liveRefreshTag);
            refreshPingbackSent = false;
            sendRefreshShowPingback();
        } else {
            if (liveToLatestTag.equals(refreshButtonText.getTag())) {
                return;
            }
            refreshButtonText.setText(R.string.dlanmodule_cast_main_panel_live_back_to_latest_btn);
            refreshButtonText.setTag(liveToLatestTag);
            refreshPingbackSent = false;
            sendRefreshShowPingback();
        }
    }

    /**
     * update current time ui
     */
    public void updateCurrentTime() {
        // Both time labels are filled from the same presenter text, and only those currently
        // visible are written.
        if (currentTimeText != null && currentTimeText.getVisibility() == View.VISIBLE) {
            currentTimeText.setText(presenter.getCurrentTimeText());
        }
        if (topCurrentTime != null && topCurrentTime.getVisibility() == View.VISIBLE) {
            topCurrentTime.setText(presenter.getCurrentTimeText());
        }
    }

    /**
     * 更新状态图标
     *
     * @param state
     */
    private void updateStatusIcon(int state) {
        if (statusIcon == null) {
            DlnaLog.logDebug(TAG, " updateStatusIcon mPlayStateIcon is null");
            return;
        }
        switch (state) {
            case 0:
            case 1:  // 加载中
                // States 0 and 1 start the rotation. All other listed states stop it before
                // changing or hiding the image.
                updateLoadingAnimation(false);
                statusIcon.setImageResource(R.drawable.dlanmodule_cast_main_panel_loading_icon);
                if (statusIcon.getVisibility() != View.VISIBLE) {
                    statusIcon.setVisibility(View.VISIBLE);
                }
                break;

            case 2:  // 播放状态
                updateLoadingAnimation(true);
                if (statusIcon.getVisibility() != View.GONE) {
                    statusIcon.setVisibility(View.GONE);
                }
                break;

            case 3:
            case 4:
            case 5:
            case 6:
                updateLoadingAnimation(true);
                statusIcon.setImageResource(R.drawable.dlanmodule_cast_main_panel_state_wraning_icon);
                if (statusIcon.getVisibility() != View.VISIBLE) {
                    statusIcon.setVisibility(View.VISIBLE);
                }
                break;

            case 7:  // 网络差
                updateLoadingAnimation(true);
                statusIcon.setImageResource(R.drawable.dlanmodule_cast_main_panel_state_bad_network_icon);
                if (statusIcon.getVisibility() != View.VISIBLE) {
                    statusIcon.setVisibility(View.VISIBLE);
                }
                break;

            default:

                break;
        }
    }

    /**
     * 加载图标的旋转动画
     *
     * @param isPlay false : 执行动画
     *               true : 清除动画
     */
    private void updateLoadingAnimation(boolean isPlay) {
        if (iconAnimating == !isPlay) {
            return;
        }
        iconAnimating = !isPlay;
        if (!isPlay) {
            android.view.animation.Animation rotate = AnimationUtils
                    .loadAnimation(QimoApplication.getContext(),
                            R.anim.dlanmodule_main_panel_circle_rotate_anim);
            statusIcon.setAnimation(rotate);
            statusIcon.startAnimation(rotate);
        } else {
            statusIcon.clearAnimation();
        }
    }


    /**
     * update play pause key status
     */
    private void updateKeyPlayPauseState() {
        // Status 1 shows the pause image with pauseTag, and status 2 shows the play image with
        // playTag. Any other status leaves icon, tag and looping unchanged, so the tag can stay
        // null until a 1 or 2 arrives, and keyPlayPauseClicked ignores a null tag.
        int status = presenter.getPlayState();
        if (status == 1) {  // 正在播放
            if (keyPlayPauseIcon != null) {
                keyPlayPauseIcon.setTag(pauseTag);
                keyPlayPauseIcon.setImageResource(R.drawable.dlanmodule_cast_main_panel_key_panel_pause);
            }
            DlnaLog.logDebug(TAG, "updateKeyPlayPauseState # isPlaying: true");
            presenter.setLooping(true);
            return;
        }

        if (status == 2) {  // 已暂停
            if (keyPlayPauseIcon != null) {
                keyPlayPauseIcon.setTag(playTag);
                keyPlayPauseIcon.setImageResource(R.drawable.dlanmodule_cast_main_panel_key_panel_play);
            }
            DlnaLog.logDebug(TAG, "updateKeyPlayPauseState # isPlaying: false");
            presenter.setLooping(false);
        }
    }

    /**
     * 音量按键是否可用
     *
     * @param clickable
     */
    private void updateVolumeKeys(boolean clickable) {
        if (volumeDownIcon != null && volumeUpIcon != null) {
            touchPanel.setVolumeCanChange(clickable);  // 触摸板控制音量
            if (clickable) {
                if (volumeUpIcon.isEnabled() && volumeDownIcon.isEnabled()) {
                    return;
                }
                volumeUpIcon.setAlpha(1.0F);
                volumeDownIcon.setAlpha(1.0F);
                volumeUpIcon.setEnabled(true);
                volumeDownIcon.setEnabled(true);
            } else {
                if (!volumeUpIcon.isEnabled() && !volumeDownIcon.isEnabled()) {
                    return;
                }
                volumeUpIcon.setAlpha(0.2F);
                volumeDownIcon.setAlpha(0.2F);
                volumeUpIcon.setEnabled(false);
                volumeDownIcon.setEnabled(false);
            }
        }
    }


    /**
     * 更新快进快退按键和触摸板的拖动
     *
     * @param enable 是否可拖动
     */
    private void updateSeekKeys(boolean enable) {
        if (fastForwardIcon == null || fastBackwardIcon == null) {
            return;
        }
        boolean isSupport = presenter.canSwitchEpisode() && enable;
        touchPanel.setShowHorizontalHints(isSupport);
        if (isSupport) {
            if (fastForwardIcon.isEnabled() && fastBackwardIcon.isEnabled()) {
                return;
            }
            fastForwardIcon.setAlpha(1.0F);
            fastBackwardIcon.setAlpha(1.0F);
            fastForwardIcon.setEnabled(true);
            fastBackwardIcon.setEnabled(true);
        } else {
            if (!fastForwardIcon.isEnabled() && !fastBackwardIcon.isEnabled()) {
                return;
            }
            fastForwardIcon.setAlpha(0.2F);
            fastBackwardIcon.setAlpha(0.2F);
            fastForwardIcon.setEnabled(false);
            fastBackwardIcon.setEnabled(false);
        }

    }

    /**
     * 更新播放下一个视频按钮
     */
    private void updatePlayNextBtn(boolean enable) {
        if (playNextButton == null) {
            return;
        }
        boolean isShow = presenter.isSpeedAvailable() && enable;
        DlnaLog.logDebug(TAG, " updatePlayNextBtn # isNeedShow ", isShow);
        if (isShow) {
            playNextButton.setVisibility(View.VISIBLE);
            showSeekBarAndPlayNextTip();
            sendPlayNextShowPingback();
        } else {
            playNextButton.setVisibility(View.GONE);
        }
    }

    /**
     * seek to the progress
     *
     * @param progress
     */
    void seekToPercent(int progress) {
        long jumpToMSecond = presenter.getShowDuration() * progress / 100L;
        presenter.seekTime((int) jumpToMSecond);
        currentTimeText.setText(DlnaUtils.formatDuration(jumpToMSecond));
    }

    /**
     * 播放暂停按键是否可用
     *
     * @param isSeekEnabled
     */
    private void updatePlayPauseKey(boolean isSeekEnabled) {
        if (keyPlayPauseIcon == null) {
            return;
        }
        boolean isEnabled = presenter.canShowPreview() && isSeekEnabled;
        touchPanel.setCanDoPlayPause(isEnabled);  // 更新播放暂停
        if (isEnabled) {
            if (keyPlayPauseIcon.isEnabled()) {
                return;
            }
            keyPlayPauseIcon.setAlpha(1.0F);
            keyPlayPauseIcon.setEnabled(true);
        } else {
            if (!keyPlayPauseIcon.isEnabled()) {
                return;
            }
            keyPlayPauseIcon.setAlpha(0.2F);
            keyPlayPauseIcon.setEnabled(false);
        }
    }

    /**
     * reset ui
     */
    private void resetUi() {
        /*重置部分UI*/
        barrageIcon.setActivated(false);
        barrageIcon.setSelected(true);
        barrageText.setActivated(false);
        barrageText.setSelected(true);

        speedIcon.setSelected(false);
        speedText.setSelected(false);
        speedText.setText(CastDataCenter.getInstance().getSpeedLabel(capability.getPlaySpeed()));

        earphoneIcon.setActivated(false);
        earphoneIcon.setSelected(true);
        earphoneText.setActivated(false);
        earphoneText.setSelected(true);

        dolbyIcon.setActivated(false);
        dolbyIcon.setSelected(true);
        dolbyText.setActivated(false);
        dolbyText.setSelected(true);

        languageIcon.setSelected(false);
        languageText.setSelected(false);
    }


    /**
     * update 倍速
     *
     * @param isAvailable
     */
    private void updateSpeedStatus(boolean isAvailable) {
        if (speedIcon == null || speedText == null || speedLayout == null) {
            return;
        }
        if (!isAvailable) {
            speedIcon.setSelected(false);
            speedText.setSelected(false);
            speedText.setText(CastDataCenter.getInstance().getSpeedLabel(capability.getPlaySpeed()));
            DlnaLog.logDebug(TAG, " updateSpeedStatus isAvailable : ", String.valueOf(false));
            return;
        }
        boolean isSupport = capability.supportsPlaySpeed();
        DlnaLog.logDebug(TAG, " updateSpeedStatus isSpeedSupport : ", String.valueOf(isSupport));
        speedIcon.setSelected(isSupport);
        speedText.setSelected(isSupport);
        speedText.setText(CastDataCenter.getInstance().getSpeedLabel(capability.getPlaySpeed()));
    }


    /**
     * update 耳机
     *
     * @param isAvailable
     */
    private void updateEarphoneStatus(boolean isAvailable) {
        if (earphoneLayout == null || earphoneIcon == null || earphoneText == null) {
            return;
        }
        if (!isAvailable || !capability.supportsEarphone()) {
            earphoneIcon.setActivated(false);
            earphoneIcon.setSelected(true);
            earphoneText.setSelected(true);
            earphoneText.setActivated(false);
            DlnaLog.logDebug(TAG, " updateEarphoneStatus isAvailable : ", String.valueOf(isAvailable), " isEarphoneSupport : ",
                             String.valueOf(capability.supportsEarphone()));
            return;
        }
        /*设置耳机状态*/
        boolean isEarphoneOn = capability.isEarphoneOn();
        DlnaLog.logDebug(TAG, " updateEarphoneStatus isEarphoneOn : ", String.valueOf(isEarphoneOn));
        if (isEarphoneOn) {
            earphoneIcon.setActivated(true);
            earphoneIcon.setSelected(true);
            earphoneText.setSelected(true);
            earphoneText.setActivated(true);
        } else {
            earphoneIcon.setActivated(true);
            earphoneIcon.setSelected(false);
            earphoneText.setSelected(false);
            earphoneText.setActivated(true);
        }

    }

    /**
     * update 分屏
     *
     * @param isAvailable
     */
    private void updateMultiViewStatus(boolean isAvailable) {
        if (multiViewLayout == null || multiViewIcon == null || multiViewText == null) {
            return;
        }
        boolean isMultiViewSupported = capability.isMultiViewSupported(); // 是否支持分屏
        boolean isMultiViewAvailable = isAvailable && isMultiViewSupported;  // 是否分屏可用
        DlnaLog.logDebug(TAG, " updateMultiViewStatus # isMultiViewAvailable : ", isMultiViewAvailable);
        multiViewIcon.setSelected(isMultiViewAvailable);
        multiViewText.setSelected(isMultiViewAvailable);
        multiViewLayout.setClickable(isMultiViewAvailable);
        updateMultiViewIconAndText(isMultiViewSupported);
    }

    /**
     * The hint bubble appears only when the button goes from not visible to visible. Because &&
     * short-circuits, presenter.markShownOnce() is consulted only on such a transition, and it
     * must return true for the bubble to show.
     */
    public void updateMultiViewIconAndText(boolean isVisible) {
        if (multiViewLayout == null) {
            DlnaLog.logDebug(TAG, " updateCahngeViewIconAndText button is null");
            return;
        }
        boolean swithState = isVisible && multiViewLayout.getVisibility() != View.VISIBLE;
        multiViewLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (swithState && presenter.markShownOnce()) {
            multiViewTips = new BubbleTips1.Builder(activity)
                    .setMessage(QimoApplication.getContext().getString(R.string.dlanmodule_cast_main_panel_multi_view_hint))
                    .create();
            multiViewTips.setTouchable(true);
            multiViewTips.setTouchInterceptor(new PopupTouchDismissListener(this));
            multiViewTips.show(multiViewText, Gravity.BOTTOM);
        }

    }

    /**
     * update 杜比
     *
     * @param isAvailable
     */
    private void updateDolbyStatus(boolean isAvailable) {
        if (dolbyLayout == null || dolbyIcon == null || dolbyText == null) {
            return;
        }
        if (!isAvailable || !capability.supportsDolby()) {
            dolbyIcon.setActivated(false);
            dolbyIcon.setSelected(true);
            dolbyText.setSelected(true);
            dolbyText.setActivated(false);
            if (!isAvailable) {
                dolbyLayout.setClickable(false);
            }
            DlnaLog.logDebug(TAG, " updateDolbyStatus isAvailable : ", String.valueOf(isAvailable), " isDolbySupport : ",
                             String.valueOf(capability.supportsDolby()));
            return;
        }
        /*设置杜比状态*/
        boolean isDolbyOn = capability.isDolbyOn();
        DlnaLog.logDebug(TAG, " updateDolbyStatus isDolbyOn : ", String.valueOf(isDolbyOn));
        if (isDolbyOn) {
            dolbyIcon.setActivated(true);
            dolbyIcon.setSelected(true);
            dolbyText.setSelected(true);
            dolbyText.setActivated(true);
            dolbyLayout.setClickable(true);
        } else {
            dolbyIcon.setActivated(true);
            dolbyIcon.setSelected(false);
            dolbyText.setSelected(false);
            dolbyText.setActivated(true);
            dolbyLayout.setClickable(true);
        }
    }

    /**
     * update language status and text
     *
     * @param isAvailable
     */
    private void updateLanguageStatus(boolean isAvailable) {
        if (languageLayout == null || languageIcon == null || languageText == null) {
            return;
        }
        if (!isAvailable) {
            languageIcon.setSelected(false);
            languageText.setSelected(false);
            return;
        }
        boolean isDongle = capability.isDongleType();
        languageIcon.setSelected(isDongle);
        languageText.setSelected(isDongle);
        if (!TextUtils.isEmpty(capability.getLanguageText())) {
            languageText.setText(capability.getLanguageText());
        }
    }

    /**
     * 按键面板底部控制区域显示
     *
     * @param isShow
     */
    public void setKeyPanelBottomControlAreaVisible(boolean isShow) {
        DlnaLog.logDebug(TAG, " setKeyPanelBottomControlAreaVisible isShow is : ", isShow);
        if (bottomControlArea != null) {
            bottomControlArea.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        if (isShow) {
            updateCurrentTime();
            updateTotalTime();
            updateSeekBar();
            sendProgressBarShowPingback();  // 曝光打点
        }
    }

    /**
     * update progress bar
     *
     * @param isShow
     */
    public void setProgressBarVisible(boolean isShow) {
        DlnaLog.logDebug(TAG, " setProgressBarVisible isShow is : ", isShow);
        if (progressBar != null) {
            progressBar.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
        if (isShow) {
            updateSeekBar();
        }
    }

    /**
     * set time layout
     */
    public void setTimeLayoutVisibility(boolean isShow) {
        if (topTimeLayout == null) {
            return;
        }
        DlnaLog.logDebug(TAG, " setTimeLayoutVisibility isShow is : ", String.valueOf(isShow));
        topTimeLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            updateCurrentTime();
            updateTotalTime();
            updateSeekBar();
        }
    }

    /**
     * update seek bar and progress bar position
     */
    public void updateSeekBar() {
        DlnaLog.logDebug(TAG, " updateSeekBar # ");
        if (seekBar != null && seekBar.getVisibility() == View.VISIBLE) {
            seekBar.setProgress(presenter.getProgressPercent());
        }
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setProgress(presenter.getProgressPercent());
        }

    }

    /**
     * show or hide
     *
     * @param isShow
     */
    public void setSeekPreviewBackgroundVisible(boolean isShow) {
        DlnaLog.logDebug(TAG, " setSeekPreviewBackgroundVisible isShow is : ", isShow);
        if (previewBackground != null) {
            previewBackground.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示或隐藏引导
     *
     * @param isShowGuide
     */
    public void showGuide(boolean isShowGuide) {  // 控制面板引导面板

        if (guideStub != null && guideStub.getParent() != null) {
            guideView = guideStub.inflate();
            gestureGuideHeader = (RelativeLayout) guideView
                    .findViewById(R.id.dlanmodule_cast_main_panel_gesture_guide_header);
            gestureGuideImage = (ImageView) guideView
                    .findViewById(R.id.dlanmodule_cast_main_panel_guide_gesture_image);
            buttonGuideIcon = (ImageView) guideView
                    .findViewById(R.id.dlanmodule_cast_main_panel_button_guide);
            gestureGuideQuit = (ImageButton) guideView
                    .findViewById(R.id.dlanmodule_cast_main_panel_gesture_guide_quit);
            gestureGuideQuit.setOnClickListener(new GuideQuitClickListener(this));
        }

        // The mode switch and help icons are made non-clickable under the guide. Over the key
        // panel only the button guide shows, and over the touch panel the gesture header and image
        // show too.
        if (isShowGuide) {
            modelChangeIcon.setClickable(false);
            infoIcon.setClickable(false);

            if (keyPanel.getVisibility() == View.VISIBLE) {
                buttonGuideIcon.setSelected(false);
                gestureGuideImage.setVisibility(View.GONE);
                gestureGuideHeader.setVisibility(View.GONE);
                guideShowing = true;
            } else {
                gestureGuideHeader.setVisibility(View.VISIBLE);
                gestureGuideImage.setVisibility(View.VISIBLE);
                buttonGuideIcon.setSelected(true);
            }

            guideView.setClickable(true);
            guideView.setOnTouchListener(new HideTouchListener(this));
            guideView.setVisibility(View.VISIBLE);

        } else {
            modelChangeIcon.setClickable(true);
            infoIcon.setClickable(true);
            guideView.setVisibility(View.GONE);
            guideShowing = false;
        }
    }


    /**
     * Clears the per-showing state, reports the display time, notifies the presenter, hides the
     * guide and seek tip, and stops event delivery. The mode-switch tip from
     * showChangeTouchControlModelTip is not kept in a field, so it is not dismissed here.
     */
    public void onHide() {
        panelShowing = false;
        showPingbackSent = false;
        nextPingbackSent = false;
        progressPingbackSent = false;
        refreshPingbackSent = false;
        sendMainPanelShowTimePingback();

        presenter.onDismiss();
        showGuide(false);  // 隐藏引导
        dismissSeekTips();
        // 取消注册事件
        MessageEventBusManager.getInstance().unregister(this);

    }

    public void onPanelResume() {
        // The panel exposure is sent only when the presenter reports the cast as ready, and the
        // display timer restarts either way.
        if (presenter.isCastReady()) {
            CastPingback.sendPanelShowPingback("main_panel");
        }
        showStartTime = System.currentTimeMillis();  // 记录面板显示时间
    }

    /**
     * Reports display time without restarting the timer. onPanelResume restarts it.
     */
    public void onPanelPause() {
        sendMainPanelShowTimePingback();
    }



    /**
     * 面板显示时刷新界面并注册事件
     */
    public void onShow() {
        adjustTranslucentStatusBarUI();
        panelShowing = true;
        showStartTime = System.currentTimeMillis();  // 记录投屏界面的显示时间

        MessageEventBusManager.getInstance().register(this);

        syncUIState(false);
        updateFunctionArea();
        updateSpeedIconAndText(presenter.isNotNetworkCast());
        updateLanguageIcon(presenter.isLocalPlayback());
        updateMultiViewIconAndText(presenter.hasMultipleViews());
        presenter.onShow();
        // set panel UI
        boolean keyPanelVisible = SharedPreferencesFactory.get(activity, "USER_PANEL_RECORD", false);  // 拿界面状态
        if (keyPanelVisible) {
            showTouchPanel(true);
        } else {
            showTouchPanel(false);
        }
        /*打点*/
        CastPingback.sendShowPingback("main_panel", "cast_help", "");
        CastPingback.sendPanelShowPingback("main_panel");
    }

    /**
     * Example: with the stored height 0 and the presenter reporting 72, the header is offset by
     * 72. A second call with 72 gives a delta of 0 and is skipped. If the height later drops to 0,
     * the delta of -72 moves the header back.
     */
    private void adjustTranslucentStatusBarUI() {
        int tempStatusBarHeight = presenter.getStatusBarHeight();
        int deltaYPx = tempStatusBarHeight - statusBarHeight;
        if (deltaYPx == 0) {//高度不变,忽略
            DlnaLog.logDebug(TAG, " adjustTranslucentStatusBarUI ,Ignore!");
            return;
        }

        DlnaLog.logDebug(TAG, " adjustTranslucentStatusBarUI  deltaPx:", deltaYPx);
        ViewLayoutUtils.applyTopOffset(header, deltaYPx, 0);

        statusBarHeight = tempStatusBarHeight;
    }


    /**
     * Does nothing while the function area is hidden, so updateFunctionArea's GONE stays in place.
     */
    public void updateSpeedIconAndText(boolean displayed) {
        if (!functionAreaVisible) {
            return;
        }
        if (speedLayout == null) {
            DlnaLog.logDebug(TAG, " updateSpeedIconAndText qimo button is null");
            return;
        }
        speedLayout.setVisibility(displayed ? View.VISIBLE : View.GONE);
    }

    /**
     * update resolution ui
     *
     * @param domain
     * @param isHasSoleResolution
     */
    public void updateResolution(int domain, boolean isHasSoleResolution) {

        if (rateLayout == null || rateIcon == null || rateText == null) {
            return;
        }
        rateLayout.setClickable(isHasSoleResolution);
        rateIcon.setImageDrawable(RateIcons.getRateDrawable(QimoApplication.getContext(), domain, isHasSoleResolution));
        rateText.setText(presenter.getResolutionLabel());
        rateText.setSelected(isHasSoleResolution);

    }

    public boolean isShowing() {
        return panelShowing;
    }

    /**
     * 根据投屏模式更新功能区
     */
    public void updateFunctionArea() {
        int castMode = presenter.getCastMode();  // 拿到投屏的模式
        if (castMode == 0 && !presenter.isDeviceVip()) {
            barrageLayout.setVisibility(View.VISIBLE);
            earphoneLayout.setVisibility(View.VISIBLE);
            dolbyLayout.setVisibility(View.VISIBLE);
            if (presenter.isNotNetworkCast()) {
                speedLayout.setVisibility(View.VISIBLE);
            }
            if (presenter.isLocalPlayback()) {
                languageLayout.setVisibility(View.VISIBLE);
            }
            updateMultiViewIconAndText(presenter.hasMultipleViews());
            functionAreaVisible = true;

        } else {
            if (castMode == -1) {
                DlnaLog.logDebug(TAG, " updateFunctionArea currentProtocol is -1");
                return;
            }
            updateMultiViewIconAndText(presenter.hasMultipleViews());
            barrageLayout.setVisibility(View.GONE);
            speedLayout.setVisibility(View.GONE);
            earphoneLayout.setVisibility(View.GONE);
            dolbyLayout.setVisibility(View.GONE);
            languageLayout.setVisibility(View.GONE);
            functionAreaVisible = false;

        }
    }

    /**
     * 切换触摸面板和按键面板
     *
     * @param showTouch true 显示触摸面板
     */
    private void showTouchPanel(boolean showTouch) {
        if (showTouch) {
            keyPanel.setVisibility(View.GONE);
            touchPanel.setVisibility(View.VISIBLE);
            modelChangeIcon.setImageResource(R.drawable.dlanmodule_cast_main_panel_to_key_panel);
            setKeyPanelBottomControlAreaVisible(false);
            updateQimoLiveRefreshVisible(true);
            // The progress bar is hidden in the finish (3, 6) and connect-failed (5) states. The
            // top time row appears only while playing.
            boolean isShow = state != 6 && state != 5 && state != 3;
            setTimeLayoutVisibility(state == 2);  // 刷新top时间布局
            setProgressBarVisible(isShow);

            // set guide tips
            if (SharedPreferencesFactory.get(activity, "FIRST_USE_DLAN", true)) {
                dismissSeekTips();
                showGuide(true);
                SharedPreferencesFactory.set(activity, "FIRST_USE_DLAN", false);
            }

        } else {
            keyPanel.setVisibility(View.VISIBLE);
            touchPanel.setVisibility(View.GONE);
            modelChangeIcon.setImageResource(R.drawable.dlanmodule_cast_main_panel_to_touch_panel);
            setKeyPanelBottomControlAreaVisible(presenter.isMultiViewAvailable());
            updateQimoLiveRefreshVisible(false);
            setTimeLayoutVisibility(false);
            setProgressBarVisible(false);
        }

        // Runs for both modes, so the seek keys and touch hints match the current state after
        // every switch.
        updateSeekKeys(state == 2);
    }

    /**
     * update language icon
     *
     * @param displayed
     */
    public void updateLanguageIcon(boolean displayed) {
        if (!functionAreaVisible) {
            return;
        }
        if (languageLayout == null) {
            DlnaLog.logDebug(TAG, " updateEpisodeIconAndText qimo button is null");
            return;
        }
        languageLayout.setVisibility(displayed ? View.VISIBLE : View.GONE);
    }


    /**
     * update episode
     *
     * @param displayed
     */
    public void updateEpisodeIconAndText(boolean displayed) {
        if (episodeLayout == null) {
            DlnaLog.logDebug(TAG, " updateEpisodeIconAndText qimo button is null");
            return;
        }
        episodeLayout.setVisibility(displayed ? View.VISIBLE : View.GONE);
        rateLine.setVisibility(displayed ? View.VISIBLE : View.GONE);
    }


    /**
     * update device name
     *
     * @param isPlaying
     */
    public void updateDeviceName(boolean isPlaying) {
        if (deviceNameText == null) {
            return;
        }
        if (isPlaying) {
            String name = presenter.getDeviceName();
            DlnaLog.logDebug(TAG, "updateDeviceName ", name);
            name = DlnaUtils.truncateByWidth(name, 20);
            deviceNameText.setText(name);
            return;
        }
        if (state == 5) {
            deviceNameText.setText(R.string.dlanmodule_cast_main_panel_state_connect_failed);
        } else {
            deviceNameText.setText(R.string.dlanmodule_cast_main_panel_state_finish_text);
        }

    }

    /**
     * update barrage status
     *
     * @param isAvailable
     */
    public void updateBarrageStatus(boolean isAvailable) {
        if (barrageLayout == null || barrageIcon == null || barrageText == null) {
            return;
        }
        if (!isAvailable) {
            barrageIcon.setSelected(true);
            barrageIcon.setActivated(false);
            barrageText.setSelected(true);
            barrageText.setActivated(false);
            return;
        }
        int currentRate = capability.getCurrentRate();
        if (currentRate == 1) {  // 弹幕开
            barrageIcon.setActivated(true);
            barrageIcon.setSelected(true);
            barrageText.setSelected(true);
            barrageText.setActivated(true);
        } else if (currentRate == 2) {  // 弹幕关
            barrageIcon.setActivated(true);
            barrageIcon.setSelected(false);
            barrageText.setSelected(false);
            barrageText.setActivated(true);
        } else {
            barrageIcon.setSelected(true);
            barrageIcon.setActivated(false);
            barrageText.setSelected(true);
            barrageText.setActivated(false);
        }
    }


    public boolean isKeyPanelShowing() {
        if (keyPanel == null) {
            return false;
        }
        return keyPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * 直播刷新按钮显示
     *
     * @param showFullRefresh
     */
    public void updateQimoLiveRefreshVisible(boolean showFullRefresh) {

        if (refreshButtonText == null) {
            return;
        }
        boolean isShow = presenter.isVipRequired();
        DlnaLog.logDebug(TAG, " updateQimoLiveRefreshVisible isTouchShow is : ", showFullRefresh, " shouldShow ", isShow);
        refreshButtonText.setVisibility(!showFullRefresh && isShow ? View.VISIBLE : View.GONE);
        totalTimeText.setVisibility(showFullRefresh || !isShow ? View.VISIBLE : View.GONE);
        if (refreshButtonText.getVisibility() == View.VISIBLE) {
            sendRefreshShowPingback();
        }
    }

    /**
     * do back button
     */
    private void onBackClicked() {
        // Leaving from state 6 while connected first sets play mode 3 on the presenter.
        if (presenter.isConnected() && state == 6) {
            presenter.setPlayMode(3);
        }
        CastPanelManager.getInstance()
                        .switchMainHalfPanel(activity, false);
    }

    /**
     * do change device
     */
    public void changeDevice() {
        CastPanelManager.getInstance()
                        .showDevicesListPanel();
    }

    /**
     * 播放器退出
     */
    private void quit() {
        String qimoIconPosition = presenter.getSourceName();
        DlnaLog.logDebug(TAG, " qimoIconPosition is :  ", qimoIconPosition);
        if (TextUtils.isEmpty(qimoIconPosition)) {
            presenter.releaseLivePanel();
            return;
        }
        String[] positionStrings = qimoIconPosition.split(POSITION_SEPARATOR);  // 分隔
        if (positionStrings.length >= 2) {
            int start_x = (int) Float.parseFloat(positionStrings[0]);
            int start_y = (int) Float.parseFloat(positionStrings[1]);

            DlnaLog.logDebug(TAG, " quit mParent width is :  ", parentView.getWidth(), " height is : ", parentView.getHeight());
            // A 500 ms zoom-out circular reveal over parentView, centred on the parsed point.
            // ActionHandler receives the end of playback.
            Animation animation = new CircularRevealBuilder(parentView)
                    .centerX(start_x)
                    .centerY(start_y)
                    .zoomOut(true)
                    .duration(500)
                    .build();

            LayerEngine.getInstance()
                       .newPlayer(activity)
                       .rootView(parentView)
                       .animation(animation)
                       .onEndPlay(new ActionHandler(this))
                       .play();
        } else {
            presenter.releaseLivePanel();
        }

    }

    /**
     * episode list
     */
    public void showEpisodePanel() {
        presenter.showEpisodeView();
        sendMainPanelShowTimePingback();
        resetShowTime();  // 重置计时
    }

    /**
     * do rate panel
     */
    private void showRatePanel() {
        CastPanelManager.getInstance()
                        .showRatePanel();
    }

    /**
     * Returns at once when the DlnaUtils flag says the tip was shown. The flag is set right after
     * showing, so the tip and its pingback appear once while that flag stays set.
     */
    private void showSeekBarAndPlayNextTip() {
        DlnaLog.logDebug(TAG, " showSeekBarAndPlayNextTip");
        if (DlnaUtils.hasShowSeekBarAndPlayNextTip()) {
            return;
        }

        seekTips = new BubbleTips1.Builder(activity)
                .setMessage(QimoApplication.getContext()
                                           .getString(R.string.dlanmodule_cast_main_panel_seekbar_play_next_tip))
                .create();
        seekTips.setTouchable(true);
        seekTips.setTouchInterceptor(new OverlayTouchDismissListener(this));
        seekTips.show(playNextButton, Gravity.TOP, 3, 0.0F);
        DlnaUtils.setHasShowSeekBarAndPlayNextTip(true);
        CastPingback.sendShowPingback("main_panel", "cast_first_tip", "");

    }

    /**
     * 倍速
     */
    private void onSpeedClicked() {
        if (!capability.supportsPlaySpeed()) {
            ToastUtils.defaultToast(activity, QimoApplication.getContext()
                                                             .getString(R.string.dlanmodule_cast_main_panel_functional_unsupport), Toast.LENGTH_LONG);
            return;
        }
        boolean lastStatus = isSpeedOn();
        int eventType = lastStatus ? 1 : 0;

        if (checkFunctionDisabled("PlaySpeed", eventType, true)) {
            return;
        }

        CastPanelManager.getInstance()
                        .showSpeedPanel();

    }

    /**
     * 耳机
     */
    private void switchEarphone() {
        if (!capability.supportsEarphone()) {
            ToastUtils.defaultToast(activity, QimoApplication.getContext()
                                                             .getString(R.string.dlanmodule_cast_main_panel_functional_unsupport), Toast.LENGTH_LONG);
            return;
        }

        boolean lastStatus = isEarphoneOn();
        int eventType = lastStatus ? 1 : 0;
        if (checkFunctionDisabled("Earphone", eventType, true)) {
            return;
        }
        boolean isEarphoneOn = !lastStatus;
        presenter.setDanmakuEnabled(isEarphoneOn);

        earphoneIcon.setSelected(isEarphoneOn);
        earphoneText.setSelected(isEarphoneOn);

        refreshFunctionStatus();
        CastPingback.sendClickPingback("main_panel", "cast_miting", lastStatus ? "cast_miting_close" : "cast_miting_open");
    }

    /**
     * 弹幕控制
     */
    private void switchDanmu() {
        if (!capability.supportsBarrage()) {
            ToastUtils.defaultToast(activity, QimoApplication.getContext()
                                                             .getString(R.string.dlanmodule_cast_main_panel_functional_unsupport), Toast.LENGTH_LONG);
            return;
        }

        if (!DeviceUtils.isCurrentDeviceSupported() && presenter.isResolutionSupported()) {
            showDanmuSwitchDialog();
            return;
        }

        boolean isOpenBarrage = isBarrageOn();
        presenter.setAutoPlay(!isOpenBarrage);
        barrageIcon.setSelected(!isOpenBarrage);
        barrageText.setSelected(!isOpenBarrage);
        CastPingback.sendClickPingback("main_panel", "cast_danmu_switch", isOpenBarrage ? "140742_cls" : "140743_opn");

    }

    /**
     * The listeners hold this view. A dismissed dialog is kept and shown again on the next call.
     */
    private void showDanmuSwitchDialog() {
        if (danmuDialog == null) {
            danmuDialog = new AlertDialog2.Builder(activity)
                    .setMessage(QimoApplication.getContext()
                                               .getString(R.string.qimo_danma_switch_content))
                    .setPositiveButton(QimoApplication.getContext()
                                                      .getString(R.string.danma_switch_sure), new DanmuSwitchClickListener(this))
                    .setNegativeButton(R.string.rate_danma_switch_cancel, new DialogDismissListener2(this))
                    .show();
        } else {
            danmuDialog.show();
        }
    }

    /**
     * Earphone is checked first, then Dolby, then speed. Example: after the earphone is switched
     * on, only Dolby is greyed and speed keeps its look. With none on, each feature is re-enabled
     * according to its support.
     */
    private void refreshFunctionStatus() {
        if (isEarphoneOn()) {
            updateDolbyStatus(false);
        } else if (isDolbyOn()) {
            updateEarphoneStatus(false);
            updateSpeedStatus(false);
        } else if (isSpeedOn()) {
            updateDolbyStatus(false);
        } else {
            updateEarphoneStatus(capability.supportsEarphone());
            updateDolbyStatus(capability.supportsDolby());
            updateSpeedStatus(capability.supportsPlaySpeed());
        }
    }

    /**
     * 杜比
     */
    private void switchDolby() {
        if (!capability.supportsDolby()) {
            ToastUtils.defaultToast(activity, QimoApplication.getContext()
                                                             .getString(R.string.dlanmodule_cast_main_panel_functional_unsupport), Toast.LENGTH_LONG);
            return;
        }
        boolean lastStatus = isDolbyOn();
        int eventType = lastStatus ? 1 : 0;
        if (checkFunctionDisabled("Dolby", eventType, true)) {
            return;
        }

        presenter.switchResolution();
        dolbyIcon.setSelected(!lastStatus);
        dolbyText.setSelected(!lastStatus);

        refreshFunctionStatus();
        CastPingback.sendClickPingback("main_panel", "cast_dolby", lastStatus ? "cast_dolby_off" : "cast_dolby_on");
    }

    /**
     * 按键控制面板切换
     */
    private void changeControlModel() {
        if (keyPanel == null || modelChangeIcon == null) {
            DlnaLog.logWarning(TAG, "changeControlModel # mKeyPanel or mChangeModelIcon is null!");
            return;
        }
        if (keyPanel.getVisibility() == View.GONE || keyPanel.getVisibility() == View.INVISIBLE) {
            showTouchPanel(false);
            SharedPreferencesFactory.set(activity, "USER_PANEL_RECORD", false);

        } else if (keyPanel.getVisibility() == View.VISIBLE) {
            showTouchPanel(true);
            SharedPreferencesFactory.set(activity, "USER_PANEL_RECORD", true); // 用来记录界面状态
            DlnaUtils.setKeyPanelShowCount(0);

        }

    }

    /**
     * 点击查看帮助
     */
    private void openHelpPage() {
        WebViewOpener.openWebView(activity, "https://www.video.example/mobile/screenHelp.html", "");
    }

    /**
     * 点击分屏
     */
    private void onMultiViewClicked() {
        if (capability.isCastCapableFlag()) {
            if (capability.isMultiViewSupported()) {
                MessageEventBusManager.getInstance().post(new PlayControlEvent(8, true));
            } else {
                ToastUtils.defaultToast(activity, QimoApplication.getContext()
                                                                 .getString(R.string.dlanmodule_cast_main_panel_video_unsupport), Toast.LENGTH_LONG);
            }
        } else {
            ToastUtils.defaultToast(activity, QimoApplication.getContext()
                                                             .getString(R.string.dlanmodule_cast_main_panel_functional_unsupport), Toast.LENGTH_LONG);
        }

    }

    /**
     * 点击语言
     */
    private void onLanguageClicked() {
        if (capability.isSpeakerTypeFlag()) {
            if (capability.isDongleType()) {
                MessageEventBusManager.getInstance().post(new PlayControlEvent(6, true));
            } else {
                ToastUtils.defaultToast(activity, QimoApplication.getContext()
                                                                 .getString(R.string.dlanmodule_cast_main_panel_video_unsupport), Toast.LENGTH_LONG);
            }
        } else {
            ToastUtils.defaultToast(activity, QimoApplication.getContext()
                                                             .getString(R.string.dlanmodule_cast_main_panel_functional_unsupport), Toast.LENGTH_LONG);
        }
    }


    /**
     * 切换控制模式提示
     */
    private void showChangeTouchControlModelTip() {
        DlnaLog.logDebug(TAG, " showChangeTouchControlModelTip");
        BubbleTips1 changeModelTips = new BubbleTips1.Builder(activity)
                .setMessage(QimoApplication.getContext()
                                           .getString(R.string.dlanmodule_cast_main_panel_change_touch_control_model_tip))
                .create();
        changeModelTips.show(modelChangeIcon, Gravity.RIGHT);
        changeModelTips.setMargin(10);
        CastPingback.sendShowPingback("main_panel", "cast_touch_tip", "");
    }

    private void dismissSeekTips() {
        if (seekTips != null) {
            seekTips.dismiss();
        }
    }

    /**
     * 点击查看常见问题
     */
    private void openQuestionPage() {
        WebViewOpener.openWebView(activity, "https://www.video.example/mobile/screenHelp.html",
                                  QimoApplication.getContext()
                                                 .getString(R.string.dlanmodule_cast_panel_question_title));
    }

    /**
     * Only status 1 or 2 with a non-null tag proceeds. The icon and tag flip before the presenter
     * is called, and the presenter receives the tag the key had before the click.
     */
    private void keyPlayPauseClicked() {
        int videoState = presenter.getPlayState();
        if (videoState != 1 && videoState != 2) {
            DlnaLog.logWarning(TAG, "keyPlayPauseClicked # videoState is: ", videoState, " ,ignore!");
            return;
        }
        if (keyPlayPauseIcon == null || keyPlayPauseIcon.getTag() == null) {
            DlnaLog.logWarning(TAG, "keyPlayPauseClicked # mKeyPlayPause or tag is null!");
            return;
        }
        if (playTag.equals(keyPlayPauseIcon.getTag())) {
            keyPlayPauseIcon.setTag(pauseTag);
            keyPlayPauseIcon.setImageResource(R.drawable.dlanmodule_cast_main_panel_key_panel_pause);
            presenter.onKeyPlayPauseClicked(playTag);

        } else if (pauseTag.equals(keyPlayPauseIcon.getTag())) {
            keyPlayPauseIcon.setTag(playTag);
            keyPlayPauseIcon.setImageResource(R.drawable.dlanmodule_cast_main_panel_key_panel_play);
            presenter.onKeyPlayPauseClicked(pauseTag);

        } else {
            DlnaLog.logWarning(TAG, "keyPlayPauseClicked # tag is ", keyPlayPauseIcon.getTag(), "ignore!");

        }
    }

    /**
     * 播放下一个
     */
    private void playNext() {
        presenter.resetControls();
    }

    /**
     * 推屏重试
     */
    private void retryCast() {
        presenter.setVideoIdentity("cast_f_control", presenter.getVideoId(), "cast_retry");
        presenter.showPreviewPanel();
    }

    /**
     * 直播间刷新或回到最新
     */
    private void refreshLiveOrBackToLatest() {
        DlnaLog.logWarning(TAG, "refreshLiveOrBackToLatest # tag is : ", refreshButtonText.getTag());
        String videoId = presenter.getVideoId();
        if (liveRefreshTag.equals(refreshButtonText.getTag())) {
            CastPingback.sendClickPingback("main_panel", videoId, "cast_refresh");
            presenter.seekToStart();
            ToastUtils.defaultToast(activity, QimoApplication.getContext()
                                                             .getString(R.string.dlanmodule_cast_main_panel_live_click_refresh_tip), Toast.LENGTH_LONG);
        } else {
            CastPingback.sendClickPingback("main_panel", videoId, "cast_tolatest");
            presenter.refreshLive();
        }

    }


    /**
     * 计算界面显示时间
     */
    private void sendMainPanelShowTimePingback() {
        long totalShowTime = System.currentTimeMillis() - showStartTime;
        if (totalShowTime > 0) {
            CastPingback.sendPanelShowTimePingback("main_panel", totalShowTime);
            DlnaLog.logDebug(TAG, " sendMainPanelShowTimePingback mStartShowTime is : ", showStartTime, " totalShowTime is : ", totalShowTime);
        } else {
            DlnaLog.logDebug(TAG, " sendMainPanelShowTimePingback totalShowTime is < 0 ");
        }

    }

    /**
     * 播放下一个按钮曝光打点
     */
    private void sendPlayNextShowPingback() {
        if (nextPingbackSent) {
            return;
        }
        CastPingback.sendShowPingback("main_panel", "cast_next", "");
        nextPingbackSent = true;
    }

    /**
     * 直播间刷新打点
     */

    private void sendRefreshShowPingback() {
        if (refreshPingbackSent) {
            return;
        }
        if (liveRefreshTag.equals(refreshButtonText.getTag())) {
            CastPingback.sendShowPingback("main_panel", "cast_refresh", "");
        } else {
            CastPingback.sendShowPingback("main_panel", "cast_tolatest", "");
        }
        refreshPingbackSent = true;
    }

    /**
     * 进度条曝光打点
     */
    private void sendProgressBarShowPingback() {
        if (progressPingbackSent) {
            return;
        }
        CastPingback.sendShowPingback("main_panel", "cast_f_progressbar", "");
        progressPingbackSent = true;
    }


    /**
     * 判断功能是否被禁用
     *
     * @param viewName       Earphone Dolby PlaySpeed
     * @param currentSatatus 0 or 1
     * @param isShow         true show false not show
     * @return true 不处理后边事件 false 处理后边事件
     */
    private boolean checkFunctionDisabled(String viewName, int currentSatatus, boolean isShow) {
        DlnaLog.logDebug(TAG, "checkFunctionDisabled:", viewName, " # CurrentStatus:",
                         currentSatatus);
        if (capability == null) {
            return true;
        }
        int checkStatus = capability.checkFunctionDisabled(viewName, currentSatatus);
        if (checkStatus != -1) {
            switch (checkStatus) {
                case 0:
                    return false;
                case 1:
                    showHint(R.string.dlna_player_hint_close_earphone, isShow);
                    return true;
                case 2:
                    showHint(R.string.dlna_player_hint_close_dolby, isShow);
                    return true;
                case 3:
                    showHint(R.string.dlna_player_hint_normal_speed, isShow);
                    return true;
                case 4:
                    showHint(R.string.dlna_player_hint_try_later, isShow);
                    return true;

                default:
                    return false;
            }
        }

        return checkConflict(viewName, isShow);

    }


    /**
     * Returns true, with a hint, when another feature is on. Earphone is blocked by Dolby or
     * speed, Dolby by earphone or speed, and speed by Dolby or earphone. The first match decides
     * which hint appears, and unknown names pass.
     */
    private boolean checkConflict(String viewName, boolean isShow) {
        switch (viewName) {
            case "Earphone":
                if (isDolbyOn()) {
                    showHint(R.string.dlna_player_hint_close_dolby, isShow);
                    return true;
                }
                if (isSpeedOn()) {
                    showHint(R.string.dlna_player_hint_normal_speed, isShow);
                    return true;
                }
                break;

            case "Dolby":
                if (isEarphoneOn()) { // earphone is on
                    showHint(R.string.dlna_player_hint_close_earphone, isShow);
                    return true;
                } else if (isSpeedOn()) {
                    showHint(R.string.dlna_player_hint_normal_speed, isShow);
                    return true;
                }
                break;

            case "PlaySpeed":
                if (isDolbyOn()) {  // dolby is on
                    showHint(R.string.dlna_player_hint_close_dolby, isShow);
                    return true;
                }
                if (isEarphoneOn()) { // earphone is on
                    showHint(R.string.dlna_player_hint_close_earphone, isShow);
                    return true;
                }

                break;
            default:
                break;

        }

        return false;
    }

    /**
     * On means both selected and activated, the pair updateEarphoneStatus writes for an enabled,
     * switched-on earphone.
     */
    private boolean isEarphoneOn() { // 是否开启耳机
        return earphoneLayout != null && earphoneIcon != null
                && earphoneIcon.isSelected()
                && earphoneIcon.isActivated();
    }

    /**
     * Same rule as isEarphoneOn, read from the Dolby icon.
     */
    private boolean isDolbyOn() { // 是否开启杜比
        return dolbyLayout != null && dolbyIcon != null
                && dolbyIcon.isSelected() && dolbyIcon.isActivated();
    }

    /**
     * Package-private and final, unlike its siblings.
     */
    final boolean isBarrageOn() {  // 返回弹幕是否开启
        return barrageLayout != null && barrageIcon != null
                && barrageIcon.isSelected()
                && barrageIcon.isActivated();
    }

    /**
     * Speed has no activated flag, so selected alone counts as on.
     */
    private boolean isSpeedOn() { // 是否开启倍速
        return speedLayout != null && speedIcon != null
                && speedIcon.isSelected();
    }

    /**
     * With isShow false the hint is dropped. updateRelativeUi relies on this to re-check conflicts
     * without toasting.
     */
    private void showHint(int strId, boolean isShow) {
        if (isShow) {
            ToastUtils.defaultToast(activity, QimoApplication.getContext().getString(strId));
        }
    }

    /**
     * Shown only when the caller asks and presenter.canShowSeekBar() is true.
     */
    private void updateSeekBarLayoutVisible(boolean isShow) {
        if (seekBarLayout == null) {
            return;
        }
        seekBarLayout.setVisibility(presenter.canShowSeekBar() && isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Restarts the display timer without sending anything.
     */
    public void resetShowTime() {
        showStartTime = System.currentTimeMillis();
    }

    public void release() {
    }
}
