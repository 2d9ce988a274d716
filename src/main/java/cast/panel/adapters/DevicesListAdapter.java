/*
 * Feeds a RecyclerView with a list of cast devices, plus an optional help footer as the last row.
 * setDevices copies the devices and marks every row selected, and selectItem narrows that to one
 * row. bindDeviceItem combines those flags with cast state from CastDataCenter to choose each
 * row's name, badge, highlight, bounce animation and enabled state. The footer hosts one webview
 * panel: initWebview creates it, updateFooterView moves it into the footer and loads helpUrl, and
 * destroyWebview releases it. setShowFooter and setHelpInfo don't notify, so refresh must follow
 * them before the rows change.
 */
package cast.panel.adapters;

import cast.util.DeviceUtils;
import cast.util.DlnaLog;
import cast.util.DlnaUtils;
import app.cast.CastDataCenter;
import qimo.cast.action.ConfigHelper;
import cast.pingback.CastPingback;
import cast.dlan.module.event.PanelEvent;
import dlan.cast.module.ui.listener.ItemActionListener;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.webcontainer.conf.CommonWebViewConfiguration;
import com.iqiyi.webcontainer.model.WebEntranceCons;
import com.iqiyi.webcontainer.webview.QYWebviewCorePanel;
import com.velreren.baselib.utils.app.ResourcesTool;
import com.velreren.plugin.qimo.QimoApplication;
import com.velreren.plugin.qimo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.velreren.basecore.eventbus.MessageEventBusManager;
import org.velreren.basecore.widget.QiyiDraweeView;

public class DevicesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String LOG_TAG = "j";
    /**
     * setDevices replaces this list's contents, not the reference, and selected is rebuilt to the
     * same length alongside it.
     */
    final List<QimoDevicesDesc> devices = new Vector();
    /**
     * One flag per device at the same index; bindDeviceItem reads selected.get(position), so this
     * list must stay as long as devices.
     */
    private final List<Boolean> selected = new ArrayList();
    private int viewMode = 0;
    /**
     * False after setDevices and true after selectItem; it picks which highlight branch
     * bindDeviceItem runs.
     */
    private boolean selectionChanged = false;
    private boolean showFooter = false;
    /**
     * Decides whether the footer schedules a runnable after one second or hides both ad icons at
     * once.
     */
    private boolean showHelpAfterDelay = false;
    private boolean newUserTipVisible = false;
    /**
     * updateFooterView reloads the footer only when this differs from the URL the panel currently
     * shows.
     */
    private String helpUrl = "";
    String helpTitle = "";
    String helpSource = "";
    private Context context;
    /**
     * Null until initWebview and again after destroyWebview; while null, the footer only logs and
     * stays empty.
     */
    private QYWebviewCorePanel webviewPanel;
    ItemActionListener clickListener;


    /**
     * If initWebview will be called, context must be an Activity, because that method casts it.
     */
    public DevicesListAdapter(Context context, int mode) {
        this.context = context;
        this.viewMode = mode;
    }

    // Lets the item click listener change the selection
    static void selectItemAt(DevicesListAdapter adapter, int position) {
        adapter.selectItem(position);
    }

    /**
     * Does nothing before initWebview or after destroyWebview.
     */
    public void resumeWebview() {
        if (webviewPanel != null && webviewPanel.getWebview() != null) {
            webviewPanel.getWebview().resumeTimers();
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 3 devices with the footer give 4 rows, with the footer at position 3; no
        // devices with the footer give 1 row, which is the footer.
        return showFooter ? devices.size() + 1 : devices.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 (footer) is used only for the last row when the footer is shown; every other row
        // is type 0, matching onCreateViewHolder.
        return showFooter && position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes whenever rows shift.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both the view type and the holder class are checked, so a mismatched holder is skipped
        // silently.
        if (getItemViewType(position) == 0 && holder instanceof DeviceViewHolder) {
            final DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;
            // Guards against a position past the device list, for example after the list shrank
            // before rebinding; such a row is only logged.
            if (position < devices.size()) {
                QimoDevicesDesc desc = devices.get(position);
                bindDeviceItem(deviceHolder, desc, position);

                if (clickListener != null) {
                    // A new listener is attached on each bind with that position; rows bound while
                    // clickListener is null get none until they are bound again.
                    deviceHolder.itemLayout.setOnClickListener(new DeviceClickListener(this, position, deviceHolder));
                }
            }else {
                DlnaLog.logDebug(LOG_TAG, " onBindViewHolder position is : " , position , " size is : " , devices.size());
            }
        } else if (getItemViewType(position) == 1 && holder instanceof NoDeviceViewHolder) {
            updateFooterView((NoDeviceViewHolder) holder);
        }
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            // Inflates with the application context, not the adapter's context; attachToRoot is
            // false because the RecyclerView adds the view itself.
            View view = LayoutInflater.from(QimoApplication.getContext())
                    .inflate(R.layout.dlanmodule_cast_device_list_panel_no_device_layout, parent, false);
            return new NoDeviceViewHolder(view);
        } else {
            View view = LayoutInflater.from(QimoApplication.getContext())
                    .inflate(R.layout.dlanmodule_devices_list_item, parent, false);
            return new DeviceViewHolder(view);
        }
    }

    public void setShowFooter(boolean show) {
        this.showFooter = show;
    }

    public void initWebview() {
        // Throws ClassCastException if the constructor was given a context that is not an
        // Activity.
        this.webviewPanel = new QYWebviewCorePanel((Activity) context);
        CommonWebViewConfiguration conf = (
                new CommonWebViewConfiguration.Builder()).setEntrancesClass("DlanModuleDevicesAdapter")
                .setFirstEntrance(WebEntranceCons.FIRST_ENTRANCE_QYAPP)
                .setSecondEntrance(WebEntranceCons.SECOND_ENTRANCE_PLUGIN_QIMO_SCREEN)
                .setThemeTransparent(true)
                .setAddJs(true)
                .setHidePregessBar(true).build();
        webviewPanel.setWebViewConfiguration(conf);
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    public void destroyWebview() {
        if (webviewPanel != null) {
            webviewPanel.destroy();
            webviewPanel = null;
        }
    }

    public boolean isNewUserTipVisible() {
        return newUserTipVisible;
    }

    /**
     * A null argument just empties the list. Resetting selectionChanged sends later binds back to
     * the last-used-device branch.
     */
    public void setDevices(List<QimoDevicesDesc> devices) {
        this.devices.clear();
        if (devices != null) {
            this.devices.addAll(devices);
        }

        selected.clear();
        for (int i = 0; i < this.devices.size(); i++) {
            selected.add(i, true);
        }
        this.selectionChanged = false;
        notifyDataSetChanged();
    }

    public void setNewUserTipVisible(boolean visible) {
        this.newUserTipVisible = visible;
    }

    public void setHelpInfo(boolean showHelpAfterDelay, String helpUrl, String helpTitle, String helpSource) {
        this.showHelpAfterDelay = showHelpAfterDelay;
        this.helpUrl = helpUrl;
        this.helpTitle = helpTitle;
        this.helpSource = helpSource;
    }

    /**
     * Positions outside the list are ignored and cause no notify. Example: 3 rows and position 1
     * give [false, true, false].
     */
    private void selectItem(int position) {
        if (position < selected.size()) {
            for (int i = 0; i < selected.size(); i++) {
                if (i == position) {
                    selected.set(i, true);
                } else {
                    selected.set(i, false);
                }
            }
            selectionChanged = true;
            notifyDataSetChanged();
        }
    }

    private void playBounceAnimation(View view) {
        // Both axes pulse 1 to 1.2 to 1 to 1.12 to 1 together over 700 ms.
        ObjectAnimator scaleXAnimation = ObjectAnimator.ofFloat(
                view, "ScaleX", new float[]{1.0F, 1.2F, 1.0F, 1.12F, 1.0F});
        ObjectAnimator scaleYAnimation = ObjectAnimator.ofFloat(
                view, "ScaleY", new float[]{1.0F, 1.2F, 1.0F, 1.12F, 1.0F});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(700L);
        animatorSet.play(scaleXAnimation).with(scaleYAnimation);
        animatorSet.addListener(new ScaleAnimatorListener(this, view));
        animatorSet.start();
    }

    public void setClickListener(ItemActionListener listener) {
        this.clickListener = listener;
    }

    private void bindDeviceItem(DevicesListAdapter.DeviceViewHolder holder, QimoDevicesDesc device, int position) {
        // An empty result is replaced only for special devices; other unnamed devices keep an
        // empty label.
        String deviceName = DlnaUtils.truncateByWidth(device.name, 20);

        if (TextUtils.isEmpty(deviceName)) {
            if (DeviceUtils.isSpecialDevice(device)) {
                deviceName = QimoApplication.getContext().getString(R.string.dlanmodule_device_panel_fake_qiyiguo_devce_name);
            }
        }

        holder.nameText.setText(deviceName);
        // Speakers get no badge; others get the recommend badge, which the last-used-device branch
        // below may swap.
        if (DeviceUtils.isSpeakerType(device)) {
            holder.recommendIcon.setVisibility(View.GONE);
        } else {
            holder.recommendIcon.setBackgroundResource(R.drawable.dlanmodule_devices_list_qimo_recommend);
            holder.recommendIcon.setVisibility(View.VISIBLE);
        }

        int iconResId = ResourcesTool.getResourceIdForDrawable(device.devIconResName);
        holder.iconImage.setImageDrawable(ContextCompat.getDrawable(QimoApplication.getContext(), iconResId));

        int videoState = CastDataCenter.getInstance().getVideoState();
        // True only for devices DeviceUtils.isLldDevice accepts when DlnaUtils reports them
        // disabled or limited.
        boolean isLldDisabled = DeviceUtils.isLldDevice(device) && (DlnaUtils.isDisabled() || DlnaUtils.isLlbLimitAbility());

        // Until the user picks a row, a device is marked as last used only if the video state is
        // low-rate, it isn't LLD-disabled and its uuid equals the configured current device. The
        // pingback and PanelEvent(8) fire on every bind that meets these conditions, so each
        // rebind repeats them.
        if (!selectionChanged) {
            String currentDevice = DlnaUtils.getConfigCurrentDevice();
            if (CastDataCenter.isLowRate(videoState) && !isLldDisabled && TextUtils.equals(currentDevice, device.uuid)) {
                holder.recommendIcon.setBackgroundResource(R.drawable.dlanmodule_devices_list_latest_choice);
                holder.recommendIcon.setVisibility(View.VISIBLE);
                CastPingback.sendShowPingback("devices_list_panel", "cast_last_device", "");


                MessageEventBusManager.getInstance().post(new PanelEvent(8));
            } else {
                holder.itemLayout.setSelected(false);
            }
        } else {
            // notifyDataSetChanged in selectItem rebinds every row, so the chosen row replays the
            // bounce on each later refresh too.
            if (selected.get(position)) {
                holder.itemLayout.setSelected(true);
                playBounceAnimation(holder.itemView);
            } else {
                holder.itemLayout.setSelected(false);
            }
        }

        boolean isEnabled;
        // Fullscreen enables only VIP devices. Outside cast model with device checks on, only
        // cast-capable devices are enabled. Otherwise every device starts enabled.
        if (CastDataCenter.getInstance().isFullscreen()) {
            isEnabled = device.isDeviceVip();
        } else if (!CastDataCenter.getInstance().isCastModel() && ConfigHelper.isDeviceCheckEnabled()) {
            isEnabled = DeviceUtils.isCastCapable(device);
        } else {
            isEnabled = true;
        }
        // Parsed as (isLldDisabled && isDisabled()) || special, so special devices are always
        // disabled whatever the branch above chose.
        boolean notAvailable = isLldDisabled && DlnaUtils.isDisabled() || DeviceUtils.isSpecialDevice(device);
        isEnabled = !notAvailable && isEnabled;

        holder.itemView.setEnabled(isEnabled);
        holder.nameText.setEnabled(isEnabled);
        holder.recommendIcon.setEnabled(isEnabled);

        // Disabled rows are not activated and their icon is dimmed to 40% alpha; enabled rows
        // restore both, since recycled views keep old values.
        if (!isEnabled) {
            holder.itemLayout.setActivated(false);
            holder.iconImage.setAlpha(0.4F);
        } else {
            holder.itemLayout.setActivated(true);
            holder.iconImage.setAlpha(1.0F);
        }
    }

    private void updateFooterView(DevicesListAdapter.NoDeviceViewHolder viewHolder) {
        DlnaLog.logDebug(LOG_TAG, " updateFooterView # ");
        if (webviewPanel == null) {
            DlnaLog.logDebug(LOG_TAG, " updateFooterView # mWebviewPanel is null");
        } else {
            // Rebinding with the same non-empty URL returns here, so no reload, events or listener
            // setup happen again.
            if (!TextUtils.isEmpty(helpUrl) && helpUrl.equals(webviewPanel.getCurrentUrl())) {
                DlnaLog.logDebug(LOG_TAG, " updateFooterView # mDeviceHelpUrl is : " , helpUrl);
            } else {
                // A View can have only one parent, so the panel is detached from any previous
                // footer before addView, which would otherwise throw.
                if (webviewPanel.getParent() != null) {
                    ((ViewGroup) webviewPanel.getParent()).removeView(webviewPanel);
                }
                viewHolder.noDeviceTip.removeAllViews();
                webviewPanel.loadUrl(helpUrl);

                // -1 is MATCH_PARENT for both width and height.
                viewHolder.noDeviceTip.addView(webviewPanel, new RelativeLayout.LayoutParams(-1, -1));
                viewHolder.noDeviceTip.setVisibility(View.VISIBLE);
                // Only for this fixed tip address, the new-user flag is cleared and PanelEvent(11)
                // is posted.
                if ("https://static.example/cast_tips/newUser.html".equals(helpUrl)) {
                    this.newUserTipVisible = false;
                    MessageEventBusManager.getInstance().post(new PanelEvent(11));
                }
                // Posted on every footer reload, whatever the URL.
                MessageEventBusManager.getInstance().post(new PanelEvent(10, String.valueOf(false)));

                if (showHelpAfterDelay) {
                    // The runnable goes on the footer container with a 1000 ms delay; until it
                    // runs, the ad icons keep their current visibility.
                    viewHolder.noDeviceTip.postDelayed(
                            new ImageUpdateRunnable(this, viewHolder), 1000L);
                } else {
                    viewHolder.dongleAdIcon.setVisibility(View.GONE);
                    viewHolder.qiyiguoAdIcon.setVisibility(View.GONE);
                }

                // The ad icons get listeners only if clickListener was set before this footer
                // load.
                if(clickListener != null) {
                    viewHolder.dongleAdIcon.setOnClickListener(new DismissClickListener(this));
                    viewHolder.qiyiguoAdIcon.setOnClickListener(new NextClickListener(this));
                }
            }
        }
    }

    /**
     * Inner class caching the row's views; its itemView field hides ViewHolder's own itemView but
     * holds the same view.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView nameText;
        ImageView iconImage;
        ImageView recommendIcon;
        RelativeLayout itemLayout;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.nameText = this.itemView.findViewById(R.id.dlanmodule_devices_list_item_name);
            this.iconImage = this.itemView.findViewById(R.id.dlanmodule_devices_list_item_icon);
            this.recommendIcon = this.itemView.findViewById(R.id.dlanmodule_devices_list_item_recommend);
            this.itemLayout = this.itemView.findViewById(R.id.dlanmodule_devices_list_item_rl);
        }
    }

    /**
     * Static holder for the footer; the outer adapter can still reach its private noDeviceTip,
     * since Java lets it access private members of its nested classes.
     */
    protected static class NoDeviceViewHolder extends RecyclerView.ViewHolder {
        QiyiDraweeView dongleAdIcon;
        QiyiDraweeView qiyiguoAdIcon;
        private RelativeLayout noDeviceTip;

        public NoDeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            this.dongleAdIcon = itemView.findViewById(R.id.dlanmodule_cast_device_list_dongle_ad_icon);
            this.qiyiguoAdIcon = itemView.findViewById(R.id.dlanmodule_cast_device_list_qiyiguo_ad_icon);
            this.noDeviceTip = itemView.findViewById(R.id.dlanmodule_devices_list_no_device_tip);
        }
    }
}
