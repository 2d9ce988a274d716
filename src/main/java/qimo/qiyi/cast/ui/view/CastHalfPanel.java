/*
 * Builds a half-height cast control panel, adds it to a given parent view and keeps it in step
 * with a cast session through a CastPlayerPresenter that answers every state query and carries out
 * every playback command. The base CastPanel drives the state callbacks (showStarting,
 * showPlayingOrPaused, showCastFailed and the rest), and each one switches between the seek
 * controls and the state/function area and refreshes icons, tips and buttons. While shown, the
 * panel is registered on the message event bus and redraws parts of itself per event type.
 * showPanel registers, resets the show timer and refreshes every view; hidePanel unregisters and
 * sends the show-time pingback. Clicks run an action first and then send a click pingback.
 */
package qimo.qiyi.cast.ui.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.animation.layer.LayerEngine;
import com.velreren.animation.layer.animation.builder.CircularRevealBuilder;
import com.velreren.animation.layer.model.Animation;
import com.velreren.baselib.utils.ui.UIUtils;
import com.velreren.plugin.qimo.QimoApplication;
import com.velreren.plugin.qimo.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.velreren.basecore.eventbus.MessageEventBusManager;
import org.velreren.basecore.widget.ToastUtils;
import org.velreren.basecore.widget.bubble.BubbleTips1;

import cast.devicelist.callbacks.BasePreviewSeek;
import cast.devicelist.callbacks.CastPlayerPresenter;
import cast.pingback.CastPingback;
import cast.util.DlnaLog;
import cast.util.DlnaUtils;
import cast.util.WebViewOpener;
import app.vip.ViewLayoutUtils;
import app.event.DlnaMessageEvent;

/**
 * The base CastPanel supplies activity, mode, state, lastState and the show* callbacks that are
 * overridden below; the panel also acts as the click listener for its own views.
 */
public class CastHalfPanel extends CastPanel implements View.OnClickListener
{
    static final String LOG_TAG = "m";
    //root view
    private View panelView;

    //header contents
    private RelativeLayout headerLayout;
    private ImageButton backButton;
    private ImageButton quitButton;

    //state indicator contents
    private ImageView stateIcon;
    private RelativeLayout stateFunctionLayout;
    private TextView tipText;
    private TextView solutionText;

    //subtitle contents
    private TextView titleText;
    private LinearLayout subtitleLayout;
    private ImageView subtitleIcon;
    private TextView subtitleStateText;
    private TextView popularityText;

    //seek layout contents
    private RelativeLayout seekLayout;
    private ImageButton seekForwardButton;
    private ImageButton seekBackwardButton;
    private ImageButton playPauseButton;
    /**
     * Unlike the other views, this button and currentTimeText are package-private rather than
     * private.
     */
    ImageButton expandButton;
    TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar seekBar;

    //bottom control contents
    private RelativeLayout bottomControlArea;
    private TextView changeRateText;
    private TextView changeDeviceText;
    private TextView refreshButton;
    private TextView repushText;

    /**
     * hidePanel checks this for null and dismisses it only while it is showing.
     */
    BubbleTips1 bubbleTips;

    ViewGroup parentView;
    /**
     * Created once in the constructor from the activity and mode. Every play-state query, seek,
     * refresh and reset goes through it, and getCastControl hands the same instance to the base
     * class.
     */
    final CastPlayerPresenter controller;

    /**
     * These four tags are loaded from string resources and stored as view tags. Comparing them
     * with equals against getTag decides what the play/pause and refresh buttons currently mean.
     */
    private final String playTag;
    private final String pauseTag;
    private final String refreshTag;
    private final String backToLatestTag;

    /**
     * Set by showPanel and cleared by hidePanel; isPanelShowing reads it.
     */
    private boolean panelShowing = false;
    private long showStartTime = 0;
    /**
     * Each flag makes its pingback fire once. showPanel and markShowStart reset the show-time
     * flag; hidePanel and each refresh-label change reset the refresh flag.
     */
    private boolean showPingbackSent = false;
    private boolean refreshPingbackSent = false;

    /**
     * Status bar height already applied to the header, so adjustStatusBarUi only passes on the
     * change. It starts at 0, so the first call passes the full height.
     */
    private int lastStatusBarPx = 0;

    /**
     * The order matters: super must set activity and mode before the presenter is built, and the
     * presenter must exist before initViews, which asks it for the seek buttons' touch listener.
     */
    public CastHalfPanel(final Activity activity, ViewGroup parent, int startWithState)
    {
        super(activity,startWithState);
        this.parentView = parent;

        // Sets a touch listener on the parent that is built with this panel.
        parent.setOnTouchListener(new ConsumeTouchListener(this));

        controller = new CastPlayerPresenter(this.activity, this.mode);

        playTag= QimoApplication.getContext().getString(R.string.dlanmodule_main_panel_key_play_tag);
        pauseTag= QimoApplication.getContext().getString(R.string.dlanmodule_main_panel_key_pause_tag);

        refreshTag = QimoApplication.getContext().getString(R.string.dlanmodule_cast_main_panel_live_refresh_tag);
        backToLatestTag = QimoApplication.getContext().getString(R.string.dlanmodule_cast_main_panel_live_to_latest_tag);

        // setupDefaultState runs after initViews because it touches the inflated views and reads
        // live state from the presenter.
        initViews();
        setupDefaultState();
    }
    /**
     * Inflates with a null root and adds the result to parentView only at the end. Most clickable
     * views route to onClick. The two seek buttons get the presenter's touch listener instead.
     */
    private void initViews() {
        panelView = View.inflate(QimoApplication.getContext(), R.layout.dlanmodule_cast_half_panel,
                null);

        headerLayout = (RelativeLayout) panelView.findViewById(R.id.dlanmodule_cast_half_panel_header);
        backButton = (ImageButton) panelView.findViewById(R.id.dlanmodule_cast_half_panel_back);
        quitButton = (ImageButton) panelView.findViewById(R.id.dlanmodule_cast_half_panel_quit);

        stateIcon = (ImageView) panelView.findViewById(R.id.dlanmodule_cast_half_panel_state_icon);
        stateFunctionLayout = (RelativeLayout) panelView.findViewById(R.id.dlanmodule_cast_half_panel_state_and_function_rl);
        tipText = (TextView) panelView.findViewById(R.id.dlanmodule_cast_half_panel_tip);
        solutionText = (TextView) panelView.findViewById(R.id.dlanmodule_cast_half_panel_state_solution);

        titleText = (TextView) panelView.findViewById(R.id.dlanmodule_cast_half_panel_title);
        subtitleLayout = (LinearLayout) panelView.findViewById(R.id.dlanmodule_cast_half_panel_subtitle_ll);
        subtitleIcon = (ImageView) panelView.findViewById(R.id.dlanmodule_cast_half_panel_subtitle_icon);
        subtitleStateText = (TextView) panelView.findViewById(R.id.dlanmodule_cast_half_panel_subtitle_state);
        popularityText = (TextView) panelView.findViewById(R.id.dlanmodule_cast_half_panel_subtitle_popularity);

        seekLayout = (RelativeLayout) panelView.findViewById(R.id.dlanmodule_cast_half_panel_seek_rl);
        seekForwardButton = (ImageButton) panelView.findViewById(R.id.dlanmodule_cast_half_panel_seek_forward);
        seekBackwardButton = (ImageButton) panelView.findViewById(R.id.dlanmodule_cast_half_panel_seek_backward);
        playPauseButton = (ImageButton) panelView.findViewById(R.id.dlanmodule_cast_half_panel_play_or_pause);
        expandButton = (ImageButton) panelView.findViewById(R.id.dlanmodule_cast_half_panel_expand);
        currentTimeText = (TextView) panelView.findViewById(R.id.dlanmodule_cast_half_panel_current_time);
        totalTimeText = (TextView) panelView.findViewById(R.id.dlanmodule_cast_half_panel_total_time);
        seekBar = (SeekBar) panelView.findViewById(R.id.dlanmodule_cast_half_panel_seekbar);

        changeDeviceText = (TextView) panelView.findViewById(R.id.dlanmodule_cast_half_panel_change_device);
        changeRateText = (TextView) panelView.findViewById(R.id.dlanmodule_cast_half_panel_change_rate);
        bottomControlArea = (RelativeLayout) panelView.findViewById(R.id.dlanmodule_cast_half_panel_bottom_control_area);

        refreshButton = (TextView) panelView.findViewById(R.id.dlanmodule_cast_half_panel_refresh_btn);
        repushText = (TextView) panelView.findViewById(R.id.dlanmodule_cast_half_panel_repush);

        backButton.setOnClickListener(this);
        quitButton.setOnClickListener(this);

        // Both seek buttons share one listener from the presenter, so press-and-hold seeking is
        // handled there and never reaches onClick.
        seekBackwardButton.setOnTouchListener(controller.getTouchListener());
        seekForwardButton.setOnTouchListener(controller.getTouchListener());

        playPauseButton.setOnClickListener(this);
        solutionText.setOnClickListener(this);
        expandButton.setOnClickListener(this);
        changeDeviceText.setOnClickListener(this);
        changeRateText.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        repushText.setOnClickListener(this);

        // seekBarListener is a field initializer, and those run before the constructor body, so it
        // is already non-null here.
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        parentView.addView(panelView);
    }

    /**
     * Starts with the seek row hidden, the state area shown and the bottom controls hidden. The
     * refresh button or total time is then chosen by updateRefreshVisible.
     */
    private void setupDefaultState() {
        seekLayout.setVisibility(View.GONE);
        stateFunctionLayout.setVisibility(View.VISIBLE);
        updateBottomArea(false);
        updateRefreshVisible();
    }


    /**
     * Acts only when the presenter reports state 1 or 2. The button's tag then says which way to
     * toggle. Example: with playTag set, the tag becomes pauseTag, the pause icon is shown and
     * playTag is passed to the presenter. A missing tag or an unknown tag only logs a warning.
     */
    private void onPlayPauseClicked() {
        int videoState = controller.getPlayState();
        // 1: playing, 2: paused
        if (videoState != 1 && videoState != 2) {
            DlnaLog.logWarning(LOG_TAG, "keyPlayPauseClicked # videoState is: ", videoState, " ,ignore!");
        } else if (playPauseButton != null && playPauseButton.getTag() != null) {
            if (playTag.equals(playPauseButton.getTag())) {
                playPauseButton.setTag(pauseTag);
                playPauseButton.setImageResource(R.drawable.dlanmodule_cast_half_panel_pause);
                controller.onKeyPlayPauseClicked(playTag);
            } else if (pauseTag.equals(playPauseButton.getTag())) {
                playPauseButton.setTag(playTag);
                playPauseButton.setImageResource(R.drawable.dlanmodule_cast_half_panel_play);
                controller.onKeyPlayPauseClicked(pauseTag);
            } else {
                DlnaLog.logWarning(LOG_TAG, "keyPlayPauseClicked # tag is ", playPauseButton.getTag(), "ignore!");
            }
        } else {
            DlnaLog.logWarning(LOG_TAG, "keyPlayPauseClicked # mKeyPlayPause or tag is null!");
        }
    }

    /**
     * Records the retry identity with the current video id, then reopens the preview panel to push
     * again.
     */
    private void retryCast() {
        controller.setVideoIdentity("cast_h_control", controller.getVideoId(),"cast_retry");
        controller.showPreviewPanel();
    }

    /**
     * With refreshTag the live stream is refreshed and a long toast is shown. Any other tag,
     * including null, calls refreshLive instead.
     */
    private void onRefreshClicked() {
        DlnaLog.logWarning(LOG_TAG, "refreshLiveOrBackToLatest # tag is : ", refreshButton.getTag());
        if (refreshTag.equals(refreshButton.getTag())) {
            controller.refreshLiveStream();
            ToastUtils.defaultToast(activity, QimoApplication.getContext().getString(R.string.dlanmodule_cast_main_panel_live_click_refresh_tip), Toast.LENGTH_LONG);
        } else {
            controller.refreshLive();
        }
    }

    /**
     * Sends at most once per show. The flag is set before the duration check, so a skipped value
     * still counts as sent. Example: start 10,000 and now 13,500 sends 3,500 ms. Zero or a
     * negative value is only logged.
     */
    private void sendShowTimePingback() {
        if(showPingbackSent){
            DlnaLog.logDebug(LOG_TAG, " sendHalfPanelShowTimePingback has send pingback ");
            return;
        }
        showPingbackSent = true;

        long totalShowTime = System.currentTimeMillis() - showStartTime;
        if(totalShowTime > 0){
            CastPingback.sendPanelShowTimePingback("half_panel", totalShowTime);
            DlnaLog.logDebug(LOG_TAG, " sendHalfPanelShowTimePingback mStartShowTime is : ", showStartTime, " totalShowTime is : ", totalShowTime);
        } else {
            DlnaLog.logDebug(LOG_TAG, " sendHalfPanelShowTimePingback totalShowTime is < 0 ");
        }
    }

    /**
     * The pingback label follows the refresh button's current tag. Any tag other than refreshTag
     * counts as back-to-latest.
     */
    private void sendRefreshPingback() {
        if(refreshPingbackSent){
            return;
        }
        if (refreshTag.equals(refreshButton.getTag())) {
            CastPingback.sendShowPingback("half_panel", "cast_refresh", "");
        } else {
            CastPingback.sendShowPingback("half_panel", "cast_tolatest", "");
        }
        refreshPingbackSent = true;

    }
    /**
     * Sent on every showPanel. These two show pingbacks are not guarded by any flag.
     */
    private void sendProgressPingback() {
        CastPingback.sendShowPingback("half_panel", "cast_cc", "");
        CastPingback.sendShowPingback("half_panel", "cast_h_progressbar", "");
    }

    /**
     * Enabled when the presenter allows playback. Otherwise both buttons are dimmed to 20% alpha
     * and disabled, so their touch listener stops receiving taps.
     */
    private void updateSeekButtons() {
        if (seekForwardButton == null || seekBackwardButton == null) {
            return;
        }

        if (controller.isPlayAllowed()) {
            seekBackwardButton.setAlpha(1f);
            seekForwardButton.setAlpha(1f);

            seekBackwardButton.setEnabled(true);
            seekForwardButton.setEnabled(true);
        } else {
            seekForwardButton.setAlpha(0.2f);
            seekBackwardButton.setAlpha(0.2f);

            seekBackwardButton.setEnabled(false);
            seekForwardButton.setEnabled(false);
        }
    }

    /**
     * The bubble is posted on expandButton with a 1000 ms delay, so it runs on the UI thread once
     * the view can be laid out. It is skipped once DlnaUtils reports the tip as already shown.
     */
    private void showExpandTip() {
        DlnaLog.logDebug(LOG_TAG, " showExpandMainPanelTip");
        if (DlnaUtils.hasShowExpandMainPanelTip()) {
            return;
        }
        expandButton.postDelayed(new ShowBubbleTipRunnable(this), 1000);
    }

    /**
     * Local videos have no back button; any other source shows it.
     */
    private void updateBackButton() {
        if (backButton == null) {
            DlnaLog.logWarning(LOG_TAG, " updateBackButton # mBack is null");
        } else if (controller.isLocalVideo()) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats the presenter's display duration for the total-time label.
     */
    private void updateDuration() {
        if (totalTimeText == null) {
            DlnaLog.logWarning(LOG_TAG, " updateDuration # some view is null, ignore!");
            return;
        }

        DlnaLog.logDebug(LOG_TAG, " updateDuration # update");
        totalTimeText.setText(DlnaUtils.formatDuration(controller.getShowDuration()));
    }

    /**
     * Only states 1 and 2 change anything. Each sets the tag and icon to match and turns danmaku
     * on for 1 and off for 2. Other states leave the button and danmaku as they were.
     */
    private void updatePlayPauseState() {
        int videoState = controller.getPlayState();

        if (videoState == 1) {
            if (playPauseButton != null) {
                playPauseButton.setTag(pauseTag);
                playPauseButton.setImageResource(R.drawable.dlanmodule_cast_half_panel_pause);
            }
            DlnaLog.logDebug(LOG_TAG, "updateKeyPlayPauseState # isPlaying: true");
            controller.setDanmakuEnabled(true);
        } else if (videoState == 2) {
            if (playPauseButton != null) {
                playPauseButton.setTag(playTag);
                playPauseButton.setImageResource(R.drawable.dlanmodule_cast_half_panel_play);
            }
            DlnaLog.logDebug(LOG_TAG, "updateKeyPlayPauseState # isPlaying: false");
            controller.setDanmakuEnabled(false);
        }
    }

    /**
     * An empty or null resolution keeps the previous label text.
     */
    private void updateRate() {
        if (changeRateText == null) {
            return;
        }

        String videoResolution = controller.getResolution();
        if (!TextUtils.isEmpty(videoResolution)) {
            changeRateText.setText(videoResolution);
        }
    }

    /**
     * Refreshes the elapsed-time label and the bar together so they always show the same position.
     */
    private void updateSeekIndicator() {
        if (currentTimeText == null || seekBar == null) {
            DlnaLog.logWarning(LOG_TAG, " updateSeekIndicator # some view is null, ignore!");
            return;
        }
        DlnaLog.logDebug(LOG_TAG, " updateSeekIndicator # update SeekIndicator");
        currentTimeText.setText(DlnaUtils.formatDuration(controller.getPosition()));
        seekBar.setProgress(controller.getShowProgress());
    }

    /**
     * The text from getTvId is trimmed, so whitespace alone hides the icon, state text and
     * popularity text. Otherwise the icon is selected only when the text equals the live-tag
     * string resource, and getAlbumId's value fills the popularity label.
     */
    private void updateSubTitle() {
        String tv_id = controller.getTvId();
        String albid =controller.getAlbumId();
        DlnaLog.logDebug(LOG_TAG, "updateSubTitle # liveState: ", tv_id, " ,popularity:", albid);
        String liveState = tv_id;
        String popularity = albid;
        if (liveState != null) {
            liveState = liveState.trim();
        }
        if (TextUtils.isEmpty(liveState)) {
            subtitleIcon.setVisibility(View.GONE);
            subtitleStateText.setVisibility(View.GONE);
            popularityText.setVisibility(View.GONE);
        } else {
            boolean selected = TextUtils.equals(liveState, QimoApplication.getContext().getString(R.string.dlanmodule_cast_half_panel_live_tag));
            subtitleIcon.setSelected(selected);
            subtitleStateText.setText(liveState);
            popularityText.setText(popularity);

            subtitleIcon.setVisibility(View.VISIBLE);
            subtitleStateText.setVisibility(View.VISIBLE);
            popularityText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty title or a local video hides both the title and the subtitle row. dispatchState
     * calls this on each state change, so the subtitle row follows the same rule.
     */
    private void updateTitle() {
        if (titleText == null) {
            DlnaLog.logWarning(LOG_TAG, " updateTitleTextAndVisibility # mTitle is null");
            return;
        }

        String title = controller.getVideoName();
        DlnaLog.logDebug(LOG_TAG, " updateTitleTextAndVisibility # title is:", title);
        if (TextUtils.isEmpty(title) || controller.isLocalVideo()) {
            titleText.setVisibility(View.GONE);
            if (subtitleLayout != null) {
                subtitleLayout.setVisibility(View.GONE);
            }
        } else {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
            if (subtitleLayout != null) {
                subtitleLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The requested value is ANDed with the presenter's preview-enabled flag, so true can still
     * disable the button. The early returns skip alpha and enabled changes when the button is
     * already in the target state.
     */
    private void setPlayPauseEnabled(boolean shouldEnabled) {
        if (playPauseButton == null) {
            return;
        }

        shouldEnabled = controller.isPreviewEnabled() && shouldEnabled;
        if (shouldEnabled) {
            if (playPauseButton.isEnabled()) {
                return;
            }

            playPauseButton.setAlpha(1f);
            playPauseButton.setEnabled(true);
        } else {
            if (!playPauseButton.isEnabled()) {
                return;
            }

            playPauseButton.setAlpha(0.2f);
            playPauseButton.setEnabled(false);
        }
    }

    /**
     * Only the difference from the last applied height goes to applyTopOffset. Example: last 0 and
     * now 72 passes 72; a later 72 passes nothing; a drop to 60 passes -12. The stored value is
     * updated only after the offset is applied.
     */
    private void adjustStatusBarUi() {
        int statusBarPx = controller.getStatusBarHeight();

        int deltaPx = statusBarPx - lastStatusBarPx;
        if (deltaPx == 0) {
            DlnaLog.logDebug(LOG_TAG, " adjustTranslucentStatusBarUI ,Ignore!");
            return;
        } else {
            DlnaLog.logDebug(LOG_TAG, " adjustTranslucentStatusBarUI  deltaPx:", deltaPx);
        }
        // The header is the only view moved; the rest of the panel keeps its position.
        ViewLayoutUtils.applyTopOffset(headerLayout, deltaPx, 0);

        lastStatusBarPx = statusBarPx;
    }

    /**
     * Toggles between VISIBLE and GONE, so a hidden area takes no layout space.
     */
    public void setStateFunctionVisible(boolean shouldVisible) {
        if (stateFunctionLayout == null) {
            return;
        }

        if (shouldVisible) {
            stateFunctionLayout.setVisibility(View.VISIBLE);
        } else {
            stateFunctionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the seek controls and the bottom area, enables play/pause and shows the rate button
     * unless the presenter reports no rate choice.
     */
    @Override
    public void showPlayingOrPaused() {
        super.showPlayingOrPaused();

        updateControlVisibility(true);
        updatePlayPauseState();
        updateRate();
        updateBottomArea(true);
        setPlayPauseEnabled(true);
        setChangeRateVisible(!controller.hasNoRateChoice());

        // A show pingback fires only when getVideoId returns the other page name. In every case
        // setTag then records play_control (Dolby enabled) or pause_control.
        if(controller.isDolbyEnabled()){
            if(TextUtils.equals(controller.getVideoId(), "pause_control")){
                CastPingback.sendShowPingback("half_panel", "play_control", "");
            }
            controller.setTag("play_control");
        }else{
            if(TextUtils.equals(controller.getVideoId(), "play_control")){
                CastPingback.sendShowPingback("half_panel", "pause_control", "");//只有之前有弹过播放页，rpage为pause的时候才弹一次show事件。
            }
            controller.setTag("pause_control");
        }

        // Cast actions are refreshed only when all three conditions hold: cast state 0, not
        // seekable and danmaku enabled.
        if (controller.getCastState() == 0 && !controller.isSeekable() && controller.isDanmakuEnabled()) {
            controller.refreshCastActions();
        }

    }


    /**
     * Hides the seek controls and fills the state area from the current state, with play/pause and
     * rate disabled and the bottom area hidden.
     */
    @Override
    public void showStarting() {
        super.showStarting();
        updateControlVisibility(false);
        dispatchState(state);
        updateStateIcon(state);
        updateFunctionBtnState(state);
        updateRate();
        setPlayPauseEnabled(false);
        updateBottomArea(false);
        setChangeRateVisible(false);
        // lastState differs from state only on a real transition, so repeated callbacks for one
        // state send one show pingback.
        if(lastState != state) {
            CastPingback.sendShowPingback("half_panel", "cont_control", "");
        }
    }



    /**
     * EventBus delivers on the main thread, and only between the register in showPanel and the
     * unregister in hidePanel. Events are dropped while the land view is visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePanelUiChangedEvent(DlnaMessageEvent event) {
        if (event == null) {
            return;
        }
        DlnaLog.logDebug(LOG_TAG, " handlePanelUiChangedEvent type is : ", String.valueOf(event.getType()));
        if (CastPanelManager.getInstance().isLandViewVisible()) {
            DlnaLog.logDebug(LOG_TAG, " handlePanelUiChangedEvent isMainPanelVisible ,return");
            return;
        }
        // Both state 2 and state 7 count as playing, so the bottom area stays available during
        // state 7 too.
        boolean isPlaying = (state == 2 || state == 7) ? true : false;
        switch (event.getType()) {
            // Type 3 moves the position and may switch the refresh label. Types 4 and 1 recheck
            // the bottom area and seek buttons, type 4 also updates duration and type 1 the
            // refresh visibility.
            case 3:
                updateSeekIndicator();
                updateRefreshButton();
                break;
            case 4:
                updateDuration();
                updateSeekButtons();
                updateBottomArea(isPlaying);
                break;
            case 1:
                updateBottomArea(isPlaying);
                updateRefreshVisible();
                updateSeekButtons();
                break;
            // syncUIState is passed false for type 14 and true for type 11.
            case 14:
                syncUIState(false);
                break;
            case 19:
                showDrmErrorDialog();
                break;
            case 11:
                syncUIState(true);
                break;
            // Boolean.parseBoolean returns true only for "true" in any letter case, so other
            // non-empty data hides the VIP panel. Empty data is ignored.
            case 20:
                if (!TextUtils.isEmpty(event.getData())) {
                    boolean isShowBuyVipPanel = Boolean.parseBoolean(event.getData());
                    DlnaLog.logDebug(LOG_TAG, " isShowBuyVipPanel is : ", isShowBuyVipPanel);
                    showBuyVipPanel(isShowBuyVipPanel);
                }
                break;
            // Data "true" hides the seek row. Any other non-empty value shows it only when state
            // is 2. Empty data changes nothing.
            case 18:
                if (!TextUtils.isEmpty(event.getData())) {
                    boolean isShow = Boolean.parseBoolean(event.getData());
                    DlnaLog.logDebug(LOG_TAG, " isShow is : ", isShow);
                    if (!isShow) {
                        setSeekLayoutVisible(state == 2 ? true : false);
                    } else {
                        setSeekLayoutVisible(false);
                    }
                }
                break;
            case 21:
                updateSubTitle();
                break;
            default:
                break;
        }
    }

    /**
     * Disables play/pause, hides the bottom area and rate button and shows the state area for the
     * current state. No pingback is sent.
     */
    @Override
    public void showTransitioned() {
        super.showTransitioned();
        updateControlVisibility(false);
        dispatchState(state);
        updateStateIcon(state);
        updateFunctionBtnState(state);

        setPlayPauseEnabled(false);
        updateBottomArea(false);
        setChangeRateVisible(false);
    }

    /**
     * After the UI switches to the unconnected state, hidePanel also sends the show-time pingback
     * and unregisters from the event bus.
     */
    @Override
    public void showUnConnected() {
        super.showUnConnected();
        updateControlVisibility(false);
        dispatchState(state);
        updateStateIcon(state);
        updateFunctionBtnState(state);
        setPlayPauseEnabled(false);
        updateBottomArea(false);
        setChangeRateVisible(false);
        if(lastState != state) {
            CastPingback.sendShowPingback("half_panel", "discon_control", "");
        }
        hidePanel();
    }

    /**
     * Back is handled entirely by the presenter's onBackPressed.
     */
    public void syncQimoUiSpecialState() {
        controller.onBackPressed();
    }

    /**
     * When casting in state 6, play mode 3 is set first. The full panel opens only when the
     * preview is ready; otherwise a long toast explains why.
     */
    public void onExpandClicked() {
        if(controller.isCasting()
                && state == 6){
            controller.setPlayMode(3);
        }

        if (!controller.isPreviewReady()) {
            ToastUtils.defaultToast(activity, QimoApplication.getContext().getString(R.string.dlanmodule_cast_half_panel_expand_disabled_tip), Toast.LENGTH_LONG);
        } else {
            CastPanelManager.getInstance().switchMainHalfPanel(activity, true);
        }
    }

    public boolean isPanelShowing() {
        return panelShowing;
    }

    /**
     * Field initializer, so it is assigned before initViews uses it in the constructor.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new ProgressSeekListener(this);

    /**
     * Views are matched by identity. The click pingback is sent after the action, so for
     * play/pause it reads the tag the click just set. Example: with playTag set, the click changes
     * it to pauseTag and the pingback logs cast_h_resume.
     */
    @Override
    public void onClick(View v) {
        if(v == backButton) {
            syncQimoUiSpecialState();
        } else if(v == quitButton) {
            quitWithAnimation();
        } else if(v == solutionText) {
            openHelpPage();
        } else if(v == expandButton) {
            onExpandClicked();
        } else if(v == playPauseButton) {
            onPlayPauseClicked();
        } else if (v == changeDeviceText) {
            CastPanelManager.getInstance().showDevicesListPanel();
        } else if(v == changeRateText) {
            openRateSelector();
        } else if((v == refreshButton)) {
            onRefreshClicked();
        } else if((v == repushText)) {
            retryCast();
        }
        sendButtonPingback(v);
    }

    /**
     * Restarts show timing without touching the event bus. The show pingback depends on the
     * presenter here, unlike showPanel, which always sends it.
     */
    public void markShowStart() {
        showPingbackSent = false;
        showStartTime = System.currentTimeMillis();
        if(controller.shouldSendPanelShowPingback()) {
            CastPingback.sendPanelShowPingback("half_panel");
        }
    }

    /**
     * The show-time pingback is sent only once per show, so a later hidePanel after onPause sends
     * nothing more.
     */
    public void onPause() {
        sendShowTimePingback();
    }

    /**
     * The show time is sent before the presenter is dismissed and the panel unregisters. Clearing
     * the refresh flag lets the next show send its refresh pingback again.
     */
    public void hidePanel() {
        panelShowing = false;
        sendShowTimePingback();
        controller.onDismiss();
        MessageEventBusManager.getInstance().unregister(this);
        refreshPingbackSent= false;
        if(bubbleTips != null && bubbleTips.isShowing()) {
            bubbleTips.dismiss();
        }
    }

    /**
     * The event bus is registered before syncUIState and the view refreshes, so events raised
     * meanwhile are already delivered. The status-bar offset is skipped for local videos. Timing
     * and the show flag reset first, so the show-time pingback measures from here.
     */
    public void showPanel() {
        if(!controller.isLocalVideo()) {
            adjustStatusBarUi();
        }
        panelShowing = true;
        showPingbackSent=false;
        showStartTime = System.currentTimeMillis();
        MessageEventBusManager.getInstance().register(this);
        syncUIState(false);
        updateSeekIndicator();
        updateDuration();
        updateRate();
        updateTitle();
        updateBackButton();
        updateSubTitle();
        controller.onShow();
        sendProgressPingback();
        CastPingback.sendPanelShowPingback("half_panel");
        updateSeekButtons();
        updateRefreshVisible();
        showExpandTip();
    }

    /**
     * The channel name is read as "x#y" and each part is parsed as a float and truncated. Example:
     * "120.7#48.2" centres a 500 ms zoom-out circular reveal on (120, 48) over parentView. With
     * fewer than two parts or an empty value, playback is reset with no animation.
     */
    public void quitWithAnimation() {
        String qimoIconPosition = controller.getChannelName();                          //此处读的时quimo图标的位置。
        DlnaLog.logDebug(LOG_TAG, " quit qimoIconPosition is :  ", qimoIconPosition);
        if (!TextUtils.isEmpty(qimoIconPosition)) {
            String iconPositions[] = qimoIconPosition.split("#");
            if (iconPositions.length >= 2) {
                // Float.parseFloat throws NumberFormatException for a non-numeric part, and this
                // method does not catch it.
                int midX = (int) Float.parseFloat(iconPositions[0]);
                int midY = (int) Float.parseFloat(iconPositions[1]);
                DlnaLog.logDebug(LOG_TAG, " quit mParent width is :  ", parentView.getWidth(), " height is : ", parentView.getHeight());
                Animation animation = new CircularRevealBuilder(parentView)
                        .centerX(midX)
                        .centerY(midY)
                        .zoomOut(true)
                        .duration(500)
                        .build();
                LayerEngine.getInstance()
                        .newPlayer(activity)
                        .rootView(parentView) //root view where animation's applied to
                        .animation(animation) //animation
                        .onEndPlay(new ClearAnimationActionHandler(this))
                        .play();
            } else {
                controller.resetPlayback();
            }
        } else {
            controller.resetPlayback();
        }
    }

    public void release() {}

    public void openRateSelector() {
        CastPanelManager.getInstance().showRatePanel();
    }

    /**
     * Opens the help page in a web view with an empty title.
     */
    public void openHelpPage() {
        String helpUrl = "https://www.castvideo.example/mobile/screenHelp.html";
        String helpTitle = "";

        WebViewOpener.openWebView(activity, helpUrl, helpTitle);
    }

    /**
     * Does nothing while the button is GONE. A label or tag change happens only when the target
     * tag differs from the current one. Each change clears the flag and sends exactly one show
     * pingback for the new label.
     */
    public void updateRefreshButton() {
        if (refreshButton == null || refreshButton.getVisibility() == View.GONE) {
            return;
        }

        if (controller.shouldShowRefreshText()) {
            if (refreshTag.equals(refreshButton.getTag())) {
                return;
            }
            refreshButton.setText(R.string.dlanmodule_cast_main_panel_live_refresh_btn_name);
            refreshButton.setTag(refreshTag);
            refreshPingbackSent= false;
            sendRefreshPingback();
        }else{
            if (backToLatestTag.equals(refreshButton.getTag())) {
                return;
            }
            refreshButton.setText(R.string.dlanmodule_cast_main_panel_live_back_to_latest_btn);
            refreshButton.setTag(backToLatestTag);
            refreshPingbackSent= false;
            sendRefreshPingback();
        }
    }
    /**
     * The refresh button and the total-time label are mutually exclusive: live state shows refresh
     * and hides the duration. totalTimeText is not null-checked here.
     */
    public void updateRefreshVisible() {
        if (refreshButton == null) {
            return;
        }

        boolean shouldShow = controller.isInLiveState();

        DlnaLog.logDebug(LOG_TAG, " updateQimoLiveRefreshVisible shouldShow is :", shouldShow);
        refreshButton.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        totalTimeText.setVisibility(shouldShow ? View.GONE : View.VISIBLE);
    }

    /**
     * Maps progress to a position. Example: duration 600,000 ms at progress 25 gives 150,000 ms.
     * The result is cast to int for seekTo, and the time label shows the target at once without
     * waiting for a position event.
     */
    void seekToPercent(int progress) {
        long positionInMillis = controller.getShowDuration() * progress / 100L;
        controller.seekTo((int) positionInMillis);

        currentTimeText.setText(DlnaUtils.formatDuration(positionInMillis));
    }

    /**
     * Same layout as the other failure states. The error pingback fires only on entering this
     * state.
     */
    @Override
    public void showCastFailed() {
        super.showCastFailed();
        updateControlVisibility(false);
        dispatchState(state);
        updateStateIcon(state);
        updateFunctionBtnState(state);
        setPlayPauseEnabled(false);
        updateBottomArea(false);
        setChangeRateVisible(false);
        if(lastState != state) {
            CastPingback.sendShowPingback("half_panel", "error_control", "");
        }
    }

    /**
     * Shown only when the caller asks and the presenter reports remote control available; either
     * condition alone hides it.
     */
    public void updateBottomArea(boolean shouldShow) {
        if (bottomControlArea == null) {
            return;
        }

        if (controller.isRemoteControlAvailable() && shouldShow) {
            bottomControlArea.setVisibility(View.VISIBLE);
        } else {
            bottomControlArea.setVisibility(View.GONE);
        }
    }

    /**
     * Ignored while the presenter reports the preview showing, so the row keeps its current
     * visibility then.
     */
    public void setSeekLayoutVisible(boolean shouldVisible) {
        if (seekLayout == null || controller.isPreviewShowing()) {
            return;
        }

        if (shouldVisible) {
            seekLayout.setVisibility(View.VISIBLE);
        } else {
            seekLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Most buttons use getVideoId as rpage. The play/pause and rate pingbacks use fixed page names
     * instead, and the expand pingback is sent only when the preview is ready.
     */
    private void sendButtonPingback(View view) {
        String rpage = controller.getVideoId();
        if (view == backButton) {
            CastPingback.sendClickPingback("half_panel", rpage, "cast_h_back");
        } else if (view == quitButton) {
            CastPingback.sendClickPingback("half_panel", rpage, "cast_h_quit");
        } else if (view == expandButton) {
            if(controller.isPreviewReady()) {
                CastPingback.sendClickPingback("half_panel", rpage, "cast_h_fullscreen");
            }
        } else if (view == playPauseButton) {
            // This runs after onPlayPauseClicked, so pauseTag here means the click has just
            // resumed playback.
            if(pauseTag.equals(playPauseButton.getTag())) {
                CastPingback.sendClickPingback("half_panel", "pause_control", "cast_h_resume");
            } else if(playTag.equals(playPauseButton.getTag())) {
                CastPingback.sendClickPingback("half_panel", "play_control", "cast_h_pause");
            }
        } else if (view == solutionText) {
            CastPingback.sendClickPingback("half_panel", rpage, "cast_h_solution");
        } else if (view == changeRateText) {
            CastPingback.sendClickPingback("half_panel", "cast_cc", "cast_cc");
        } else if (view == changeDeviceText) {
            CastPingback.sendClickPingback("half_panel", rpage, "cast_device");
        } else if (view == refreshButton) {
            if(refreshTag.equals(refreshButton.getTag())) {
                CastPingback.sendClickPingback("half_panel", rpage, "cast_refresh");
            } else {
                CastPingback.sendClickPingback("half_panel", rpage, "cast_tolatest");
            }
        } else if (view == repushText) {
            CastPingback.sendClickPingback("half_panel", rpage, "cast_retry");
        }
    }

    /**
     * updateTitle always runs first, even when tipText is null. Each known state sets the tip text
     * and the solution link's visibility. Unknown states leave both unchanged.
     */
    public void dispatchState(int state) {
        updateTitle();
        if (tipText == null) {
            DlnaLog.logWarning(LOG_TAG, " updateTitle title is null");
            return;
        }

        DlnaLog.logDebug(LOG_TAG, " state is :", String.valueOf(state));
        switch (state) {
            case 0:
            case 1:
                solutionText.setVisibility(View.GONE);
                tipText.setText(QimoApplication.getContext().getString(R.string.dlanmodule_cast_main_panel_state_transition_text));
                break;
            case 5:
                solutionText.setVisibility(View.VISIBLE);
                tipText.setText(QimoApplication.getContext().getString(R.string.dlanmodule_cast_half_panel_state_connect_failed));
                break;
            // Here the tip shows getCurrentVideoId's value abbreviated to 35 characters, and the
            // solution link's visibility depends on the presenter.
            case 4:
                if (controller.isSolutionHidden()) {
                    solutionText.setVisibility(View.GONE);
                } else {
                    solutionText.setVisibility(View.VISIBLE);
                }
                tipText.setText(DlnaUtils.abbreviateTitle(controller.getCurrentVideoId(), 35));
                break;
            case 7:
                solutionText.setVisibility(View.GONE);
                tipText.setText(QimoApplication.getContext().getString(R.string.dlanmodule_cast_main_panel_state_network_error_text));
                break;
            case 3:
            case 6:
                solutionText.setVisibility(View.GONE);
                tipText.setText(QimoApplication.getContext().getString(R.string.dlanmodule_cast_main_panel_state_finish_text));
                break;
            default:
                break;
        }
    }

    /**
     * Unlike the other failure states, play/pause stays enabled, the bottom area stays available
     * and the rate button can still show.
     */
    @Override
    public void showNetworkError() {
        super.showNetworkError();
        updateControlVisibility(false);
        dispatchState(state);
        updateStateIcon(state);
        updateFunctionBtnState(state);
        setPlayPauseEnabled(true);
        updateBottomArea(true);
        setChangeRateVisible(!controller.hasNoRateChoice());
        if(lastState != state) {
            CastPingback.sendShowPingback("half_panel", "net_control", "");
        }
    }
    /**
     * Seek row and state area are opposite. Example: true shows the seek row and hides the state
     * area. The seek half is skipped while the preview is showing.
     */
    public void updateControlVisibility(boolean shouldShow) {
        setSeekLayoutVisible(shouldShow);
        setStateFunctionVisible(!shouldShow);
    }

    /**
     * When the presenter is casting but not playing, the player is reset and the finished UI is
     * skipped, including the end pingback.
     */
    @Override
    public void showFinished() {

        if (controller.isCasting() && !controller.isPlaying()) {
            controller.resetPlayer();
            DlnaLog.logDebug(LOG_TAG, " showFinished not execute");
        } else {
            super.showFinished();
            dispatchState(state);
            updateStateIcon(state);
            updateFunctionBtnState(state);
            updateControlVisibility(false);
            setPlayPauseEnabled(false);
            updateBottomArea(false);
            setChangeRateVisible(false);
            if(lastState != state) {
                CastPingback.sendShowPingback("half_panel", "end_control", "");
            }
        }
    }
    private void setChangeRateVisible(boolean shouldVisible) {
        if (changeRateText == null) {
            return;
        }

        changeRateText.setVisibility(shouldVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * States 3 and 6 show both retry and change-device, the latter unselected. State 5 shows only
     * change-device, selected. Every other state hides both.
     */
    public void updateFunctionBtnState(int playState) {
        if (changeDeviceText == null || repushText == null) {
            DlnaLog.logWarning(LOG_TAG, " updateFunctionBtnState is null");
            return;
        }

        DlnaLog.logDebug(LOG_TAG, " state is :", String.valueOf(playState));
        switch (playState) {
            case 3:
            case 6:
                repushText.setVisibility(View.VISIBLE);
                changeDeviceText.setVisibility(View.VISIBLE);
                changeDeviceText.setSelected(false);
                break;
            case 5:
                repushText.setVisibility(View.GONE);
                changeDeviceText.setVisibility(View.VISIBLE);
                changeDeviceText.setSelected(true);
                break;
            default:
                repushText.setVisibility(View.GONE);
                changeDeviceText.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Only states 0 and 1 start the spinner, using the connect icon. The tip gets a 10 dp left
     * padding while the icon is visible and none while it is hidden; padding changes only when
     * visibility actually changes.
     */
    private void updateStateIcon(int state) {
        if (stateIcon == null) {
            DlnaLog.logDebug(LOG_TAG, " updateStateIcon mPlayStateIcon is null");
            return;
        }
        DlnaLog.logDebug(LOG_TAG, " updateStateIcon state is : ", String.valueOf(state));
        switch (state) {
            case 0:
            case 1:
                updateSpinner(false);
                stateIcon.setImageResource(R.drawable.dlanmodule_cast_half_panel_state_connect_icon);
                if (stateIcon.getVisibility() != View.VISIBLE) {
                    stateIcon.setVisibility(View.VISIBLE);
                    tipText.setPadding(UIUtils.dip2px(activity,10.0f),0,0,0);
                }
                break;
            case 3:
            case 5:
            case 6:
                updateSpinner(true);
                if (stateIcon.getVisibility() != View.GONE) {
                    stateIcon.setVisibility(View.GONE);
                    tipText.setPadding(0,0,0,0);
                }
                break;
            case 4:
                updateSpinner(true);
                stateIcon.setImageResource(R.drawable.dlanmodule_cast_half_panel_state_warning_icon);
                if (stateIcon.getVisibility() != View.VISIBLE) {
                    stateIcon.setVisibility(View.VISIBLE);
                    tipText.setPadding(UIUtils.dip2px(activity,10.0f),0,0,0);
                }
                break;
            case 7:
                updateSpinner(true);
                stateIcon.setImageResource(R.drawable.dlanmodule_cast_half_panel_state_bad_network_icon);
                if (stateIcon.getVisibility() != View.VISIBLE) {
                    stateIcon.setVisibility(View.VISIBLE);
                    tipText.setPadding(UIUtils.dip2px(activity,10.0f),0,0,0);
                }
                break;
            default:
                updateSpinner(true);
                break;
        }
    }

    /**
     * Tracks whether the rotate animation is on stateIcon, so updateSpinner can skip repeated
     * requests.
     */
    private boolean spinnerRunning = false;
    /**
     * Returns when the request matches the current state. Example: not running and shouldStop true
     * gives !false == true, so it returns. Otherwise it records the new state and then loads and
     * starts the rotate animation or clears it.
     */
    private void updateSpinner(boolean shouldStop) {
        if (!spinnerRunning == shouldStop) {
            return;
        }

        spinnerRunning = !shouldStop;

        if (!shouldStop) {
            android.view.animation.Animation circleAnimation = AnimationUtils.loadAnimation(QimoApplication.getContext(), R.anim.dlanmodule_half_panel_circle_rotate_anim);
            stateIcon.setAnimation(circleAnimation);
            stateIcon.startAnimation(circleAnimation);
        } else {
            stateIcon.clearAnimation();
        }
    }

    /**
     * The base class reaches seeking through this; it is the same presenter used throughout the
     * panel.
     */
    @Override
    protected BasePreviewSeek getCastControl() {
        return controller;
    }
}
