/*
 * Popup panel listing playback speeds, shown full width at the bottom of the anchor's window. The
 * constructor builds the adapter and presenter for the cast mode, and createContentView inflates
 * the layout once and reuses it afterwards. onShow registers for SpeedPanelUiChangedEvent,
 * refreshes the speeds and sends a show pingback; onDismiss notifies the presenter and
 * unregisters, so bus events are handled only while the panel is shown. Row clicks go through
 * SpeedItemClickListener, and the quit button hides the popup through CastPanelManager.
 */
package qimo.qiyi.cast.ui.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velreren.plugin.qimo.QimoApplication;
import com.velreren.plugin.qimo.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.velreren.basecore.eventbus.MessageEventBusManager;

import app.vip.ViewLayoutUtils;
import dlan.cast.core.event.SpeedPanelUiChangedEvent;
import cast.panel.adapters.SpeedAdapter;
import cast.pingback.CastPingback;
import cast.util.DlnaLog;

public class SpeedPanel extends BasePanel implements View.OnClickListener {
    private static final String TAG = "L";
    private Activity activity;
    /**
     * Package-private so SpeedItemClickListener can forward row selections to it.
     */
    cast.devicelist.callbacks.SpeedPanel presenter;

    private View contentView;
    private ListView speedList;
    private ImageView quitButton;
    private SpeedAdapter adapter;
    private TextView titleView;
    private int castMode = 0;

    public SpeedPanel(Activity activity, int castMode) {
        this.activity = activity;
        this.castMode = castMode;
        initPresenter();
    }

    /**
     * The adapter is created first because the presenter receives it and updates the list through
     * it.
     */
    private void initPresenter() {
        adapter = new SpeedAdapter(activity, castMode);
        presenter = new cast.devicelist.callbacks.SpeedPanel(activity, adapter, castMode);
    }

    @Override
    public void onDismiss() {
        presenter.onSpeedPanelHidden();
        MessageEventBusManager.getInstance().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSpeedPanelUiChangedEvent(SpeedPanelUiChangedEvent event) {
        if (event == null) {
            return;
        }
        if (1 != event.getType()) {
            DlnaLog.logWarning(TAG, " type is : ", event.getType());
            return;
        }
        boolean result = Boolean.parseBoolean(event.getValue());
        if (result) {
            CastPanelManager.getInstance().showSpeedPanel();
        } else {
            CastPanelManager.getInstance().hidePanel();
        }
    }

    @Override
    public void onShow() {
        // Registering here is paired with unregistering in onDismiss, tying event handling to the
        // popup's lifetime.
        MessageEventBusManager.getInstance().register(this);
        presenter.refreshSpeeds();
        CastPingback.sendShowPingback("main_panel", "cast_bsbf_block", "");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dlanmodule_cast_functional_panel_header_quit) {
            CastPanelManager.getInstance().hidePanel();
        }
    }

    @Override
    protected View createContentView(Activity act) {
        // Built once: later shows reuse the same view, so the listeners and adapter are attached
        // only once and the dismiss listener cached in its tag is kept.
        if (contentView == null) {
            contentView = View.inflate(QimoApplication.getContext(), R.layout.dlanmodule_cast_speed_panel, null);
            speedList = (ListView) contentView.findViewById(R.id.dlanmodule_cast_speed_panel_list);
            quitButton = (ImageView) contentView.findViewById(R.id.dlanmodule_cast_functional_panel_header_quit);
            titleView = (TextView) contentView.findViewById(R.id.dlanmodule_cast_functional_panel_header_title);
            titleView.setText(QimoApplication.getContext().getString(R.string.dlanmodule_speed_panel_header));
            speedList.setOnItemClickListener(new SpeedItemClickListener(this));
            quitButton.setOnClickListener(this);
            speedList.setAdapter(adapter);
            ViewLayoutUtils.adjustNavigationBarUI(speedList, activity);
        }
        return contentView;
    }

    /**
     * Read by PopupPanelController.showPanel for the popup size: height wraps the list and width
     * fills the anchor window.
     */
    @Override
    protected int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    /**
     * Passed to the popup's window as the dim behind it once the panel is shown; hidePanel resets
     * it to 0.
     */
    @Override
    public float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.PlayerBottomInOutPopWindowAnimation;
    }
}
