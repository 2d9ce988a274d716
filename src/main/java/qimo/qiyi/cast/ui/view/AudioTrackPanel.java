/*
 * Shows a bottom sheet that lists the cast session's audio tracks and lets the user pick one. The
 * constructor builds the adapter and hands that same adapter to the track selector, and
 * createContentView binds the list to it. onShow registers for event-bus events and asks the
 * selector for the track list, and onDismiss releases the selector and unregisters. Row taps reach
 * the selector through AudioTrackItemClickListener. A TrackSelectEvent of type 1 can show or hide
 * the panel through CastPanelManager.
 */
package qimo.qiyi.cast.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.vip.ViewLayoutUtils;
import cast.module.core.event.TrackSelectEvent;
import cast.pingback.CastPingback;
import cast.panel.adapters.AudioTrackAdapter;
import cast.devicelist.callbacks.AudioTrackSelector;
import cast.util.DlnaLog;

import com.velreren.plugin.qimo.QimoApplication;
import com.velreren.plugin.qimo.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.velreren.basecore.eventbus.MessageEventBusManager;

public class AudioTrackPanel extends BasePanel implements View.OnClickListener {
    private static final String TAG = "g";
    private AudioTrackAdapter adapter;
    private ListView audioTrackList;
    private View contentView;
    private Activity activity;
    private int panelType = 0;
    /**
     * Package-private so that AudioTrackItemClickListener can reach it from the same package.
     */
    AudioTrackSelector presenter;
    private ImageView quitButton;
    private TextView titleView;

    /**
     * panelType is passed unchanged to both the adapter and the selector, so both see the same
     * mode.
     */
    public AudioTrackPanel(Activity activity2, int panelType2) {
        this.activity = activity2;
        this.panelType = panelType2;
        initPresenter();
    }

    private void initPresenter() {
        this.adapter = new AudioTrackAdapter(activity, this.panelType);
        this.presenter = new AudioTrackSelector(activity, this.adapter, this.panelType);
    }

    @Override
    public void onDismiss() {
        // Undoes onShow: the selector is destroyed and event delivery stops.
        this.presenter.onDestroy();
        MessageEventBusManager.getInstance().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAudioTrackPanelUiChangedEvent(TrackSelectEvent trackSelectEvent) {
        if (trackSelectEvent != null) {
            if (trackSelectEvent.getType() != 1) {
                DlnaLog.logWarning(TAG, " type is : ", Integer.valueOf(trackSelectEvent.getType()));
                return;
            }
            String data = trackSelectEvent.getData();
            if (Boolean.parseBoolean(data)) {
                CastPanelManager.getInstance().showAudioTrackPanel();
            } else {
                CastPanelManager.getInstance().hidePanel();
            }
        }
    }

    @Override
    public void onShow() {
        // Paired with the unregister in onDismiss, so events arrive only while the panel is shown.
        MessageEventBusManager.getInstance().register(this);
        this.presenter.showTrackList();
        CastPingback.sendShowPingback("main_panel", "cast_langulist", "");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dlanmodule_cast_functional_panel_header_quit) {
            CastPanelManager.getInstance().hidePanel();
        }
    }

    @Override
    protected View createContentView(Activity activity2) {
        // The view is inflated and wired only on the first call, and later shows reuse it, so the
        // listeners and the adapter are bound once.
        if (this.contentView == null) {
            // Inflated with the application context rather than the activity passed in.
            this.contentView = View.inflate(QimoApplication.getContext(), R.layout.dlanmodule_cast_audio_track_panel, null);
            this.audioTrackList = (ListView) this.contentView.findViewById(R.id.dlanmodule_cast_audio_track_panel_list);
            this.quitButton = (ImageView) this.contentView.findViewById(R.id.dlanmodule_cast_functional_panel_header_quit);
            this.titleView = (TextView) this.contentView.findViewById(R.id.dlanmodule_cast_functional_panel_header_title);
            this.titleView.setText(R.string.dlanmodule_audio_track_panel_header);
            this.audioTrackList.setOnItemClickListener(new AudioTrackItemClickListener(this));
            this.quitButton.setOnClickListener(this);
            this.audioTrackList.setAdapter(this.adapter);
            // Uses the activity field given to the constructor, not the activity2 parameter.
            ViewLayoutUtils.adjustNavigationBarUI(this.audioTrackList, activity);
        }
        return this.contentView;
    }

    @Override
    protected int getWidth() {
        // -2 equals Android's WRAP_CONTENT layout constant.
        return -2;
    }

    @Override
    protected int getHeight() {
        // -1 equals Android's MATCH_PARENT layout constant.
        return -1;
    }

    @Override
    protected int getGravity() {
        // 80 equals Gravity.BOTTOM, which matches the bottom in-and-out animation style.
        return 80;
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.PlayerBottomInOutPopWindowAnimation;
    }

    @Override
    public float getDimAmount() {
        return 0.5f;
    }
}
