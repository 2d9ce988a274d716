/*
 * Bottom-anchored panel that lists multi-view entries and passes their selection to a presenter.
 * The adapter and presenter are built once at construction and share the same activity and
 * panelType. onShow registers for events on the message bus and loads the list, and onDismiss
 * notifies the presenter and unregisters, so the two must stay paired. A PanelUiChangedEvent of
 * type 1 shows or hides the panel through CastPanelManager.
 */
package qimo.qiyi.cast.ui.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.vip.ViewLayoutUtils;

import cast.dlna.plugin.event.PanelUiChangedEvent;
import cast.panel.adapters.MultiViewAdapter;
import cast.util.DlnaLog;

import com.velreren.plugin.qimo.QimoApplication;
import com.velreren.plugin.qimo.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.velreren.basecore.eventbus.MessageEventBusManager;

public class MultiViewPanel extends BasePanel implements View.OnClickListener {
    
    private static final String LOG_TAG = "C";
    
    private ListView listView;
    private View contentView;
    private Activity activity;
    private TextView titleView;
    private ImageView closeButton;
    private MultiViewAdapter adapter;
    /**
     * Passed unchanged to both the adapter and the presenter so they agree on the panel variant.
     */
    private int panelType = 0;
    
    
    /**
     * Package-visible so ItemClickHandler can forward selections to it.
     */
    cast.devicelist.callbacks.MultiViewPanel presenter;
    
    public MultiViewPanel(Activity activity, int panelType) {
        this.activity = activity;
        this.panelType = panelType;
        initComponents();
    }
    
    /**
     * The adapter must exist first because the presenter is constructed with it.
     */
    private void initComponents() {
        adapter = new MultiViewAdapter(activity, panelType);
        this.presenter = new cast.devicelist.callbacks.MultiViewPanel(activity, adapter, panelType);
    }
    
    @Override
    public void onDismiss() {
        presenter.onMultiViewDismissed();
        // Undoes the registration made in onShow; without it, a dismissed panel would keep
        // receiving events.
        MessageEventBusManager.getInstance().unregister(this);
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiViewPanelUiChangedEvent(PanelUiChangedEvent event) {
        if (event == null) {
            return;
        }
        // Only type 1 is acted on; any other type is only logged.
        if (event.getType() != 1) {
            DlnaLog.logWarning(LOG_TAG, " type is : ", event.getType());
        } else {
            // parseBoolean gives true only for "true" in any letter case, so "TRUE" shows the
            // panel while null, "yes" or "1" hides it.
            if (Boolean.parseBoolean(event.getData())) {
                CastPanelManager.getInstance().showMultiViewPanel();
            } else {
                CastPanelManager.getInstance().hidePanel();
            }
        }
    }
    
    @Override
    public void onShow() {
        // Registration happens on every show, relying on onDismiss to unregister before the next
        // show.
        MessageEventBusManager.getInstance().register(this);
        presenter.loadMultiViewList();
    }
    
    @Override
    public void onClick(View view) {
        // Only the header quit button is handled; it is the only view given this listener.
        if (view.getId() == R.id.dlanmodule_cast_functional_panel_header_quit) {
            CastPanelManager.getInstance().hidePanel();
        }
    }
    
    @Override
    protected View createContentView(final Activity activity) {
        // Built once and cached; later calls return the same view. It is inflated with the
        // application context, and the method's activity parameter is not used.
        if (contentView == null) {
            contentView = View.inflate(QimoApplication.getContext(), R.layout.dlanmodule_cast_multi_view_panel, null);
            listView = (ListView) contentView.findViewById(R.id.dlanmodule_cast_multi_view_panel_list);
            closeButton = (ImageView) contentView.findViewById(R.id.dlanmodule_cast_functional_panel_header_quit);
            titleView = (TextView) contentView.findViewById(R.id.dlanmodule_cast_functional_panel_header_title);
            titleView.setText(R.string.dlanmodule_multi_view_panel_header);
            listView.setOnItemClickListener(new ItemClickHandler(this));
            closeButton.setOnClickListener(this);
            listView.setAdapter(adapter);
            // Uses the activity stored at construction, not the method parameter, to adjust the
            // list for the navigation bar.
            ViewLayoutUtils.adjustNavigationBarUI(listView, this.activity);
        }
        
        return contentView;
    }
    
    @Override
    protected int getAnimationStyle() {
        return R.style.PlayerBottomInOutPopWindowAnimation;
    }
    
    @Override
    public float getDimAmount() {
        return 0.5f;
    }
    
    @Override
    protected int getGravity() {
        // Replaces the default top-left anchoring so the panel sits at the bottom, matching its
        // bottom in-out animation style.
        return Gravity.BOTTOM;
    }
    
    @Override
    protected int getWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
    
    @Override
    protected int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
