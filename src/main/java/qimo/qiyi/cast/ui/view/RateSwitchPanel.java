/*
 * Shows a bottom panel that lists playback rates. Its ListView shares one RateAdapter with a
 * ResolutionPanel presenter, which is created in the constructor and fills the list. onShow
 * registers for MAIN-thread rate UI events and refreshes the rates, and onDismiss unregisters, so
 * type-1 events can show or hide the panel only between those calls. The class also builds a
 * confirmation dialog for a rate switch and shows a hint for unsupported rates. It also maps rate
 * codes to click pingback seats.
 */
package qimo.qiyi.cast.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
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
import org.velreren.basecore.widget.ToastUtils;
import org.velreren.basecore.widget.dialog.AlertDialog2;

import cast.util.DlnaLog;
import cast.util.DlnaUtils;
import cast.pingback.CastPingback;
import cast.panel.adapters.RateAdapter;
import cast.devicelist.callbacks.ResolutionPanel;
import cast.dlan.module.event.RateUiChangedEvent;
import app.vip.ViewLayoutUtils;

public class RateSwitchPanel extends BasePanel implements View.OnClickListener {
	private static final String TAG = "Q";

	private ImageView closeButton;
	private TextView titleView;

	private View panelView;
	private ListView rateList;

	/**
	 * Passed unchanged to the presenter; it is 0 unless the constructor receives another value.
	 */
	private int castType = 0;
	private Activity activity;

	private Dialog dialog;
	private int dialogPosition;

	private RateAdapter rateAdapter;
	ResolutionPanel presenter;

	public RateSwitchPanel(Activity activity, int castType) {
		this.activity = activity;
		this.castType = castType;
		initComponents();
	}

	/**
	 * The dialog is built on the first call and whenever the rate differs; a call for the same rate re-shows that instance.
	 */
	final void showSwitchDialog(int position) {
		if (dialog == null || dialogPosition != position) {
			dialogPosition = position;
			// The confirm listener gets this panel and the rate code, so the rate used on
			// confirmation is the one this dialog was built for.
			dialog = new AlertDialog2.Builder(activity)
					.setMessage(QimoApplication.getContext().getString(R.string.qimo_rate_switch_content))
					.setPositiveButton(QimoApplication.getContext().getString(R.string.rate_switch_sure), new RateConfirmListener(this, position))
					.setNegativeButton(QimoApplication.getContext().getString(R.string.rate_danma_switch_cancel), new DialogDismissListener(this))
					.show();
		} else {
			dialog.show();
		}
	}

	private void initComponents() {
		rateAdapter = new RateAdapter(activity);
		// Must run before createContentView, which attaches this same rateAdapter to the list that
		// the presenter fills.
		this.presenter = new ResolutionPanel(activity, rateAdapter, castType);
	}

	@Override
	public void onDismiss() {
		// The presenter is told before unregistering, so the panel still receives events while it
		// is being hidden.
		presenter.onRatePanelHidden();
		MessageEventBusManager.getInstance().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleRatePanelUiChangedEvent(RateUiChangedEvent event) {
		if (event == null)
			return;
		if (event.getType() == 1) {
			// The value string is parsed as a boolean: only "true", in any case, shows the panel,
			// and any other value, including null, hides it.
			if (Boolean.parseBoolean(event.getValue())) {
				CastPanelManager.getInstance().showRatePanel();
			} else {
				CastPanelManager.getInstance().hidePanel();
			}
		} else {
			// Events of any type other than 1 are only logged.
			DlnaLog.logWarning(TAG, " type is : ", event.getType());
		}
	}

	@Override
	public void onShow() {
		MessageEventBusManager.getInstance().register(this);
		presenter.refreshRates();

		// Sent on every show, not just the first one.
		CastPingback.sendShowPingback("main_panel", "cast_ml_list", "");
	}

	@Override
	public float getDimAmount() {
		return 0.5f;
	}

	@Override
	protected int getAnimationStyle() {
		return R.style.PlayerBottomInOutPopWindowAnimation;
	}

	@Override
	protected int getWidth() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	protected int getHeight() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

	@Override
	protected int getGravity() {
		return Gravity.BOTTOM;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the header close button is handled here; list rows use RateItemClickListener.
		if (id == R.id.dlanmodule_cast_functional_panel_header_quit) {
			CastPanelManager.getInstance().hidePanel();
		}

	}

	final void showUnsupportedHint(int unSupportedRate) {
		String unSupportedReason = "";

		// Rate codes map to a reason string; for example, 97 gives the 1080p HDR tip. Any code not
		// listed, such as 5, leaves the reason empty, and the method returns without a toast.
		switch (unSupportedRate) {
		case 10:
		case 16:
		case 19:
			unSupportedReason = QimoApplication.getContext().getString(R.string.dlanmodule_4k_tip);
			break;
		case 55:
		case 97:
			unSupportedReason = QimoApplication.getContext().getString(R.string.dlanmodule_1080p_hdr_tip);
			break;
		case 60:
		case 98:
			unSupportedReason = QimoApplication.getContext().getString(R.string.dlanmodule_4k_hdr_tip);
			break;
		case 93:
			unSupportedReason = QimoApplication.getContext().getString(R.string.dlanmodule_1080p50_tip);
			break;
		default:
			break;
		}

		if (TextUtils.isEmpty(unSupportedReason))
			return;

		String unSupportedText = QimoApplication.getContext().getString(R.string.dlanmodule_unsupport_hint, unSupportedReason);

		// The toast is made with length 1, and 8000 is passed to DlnaUtils.showToastRepeatedly.
		DlnaUtils.showToastRepeatedly(ToastUtils.makeText(activity, unSupportedText, 1), 8000);
	}

	@Override
	protected View createContentView(Activity activity) {
		// The view is inflated once and reused on later calls, so the listeners and the adapter
		// are attached only one time.
		if (panelView == null) {
			panelView = View.inflate(QimoApplication.getContext(), R.layout.dlanmodule_cast_rate_panel, null);

			rateList = (ListView) panelView.findViewById(R.id.dlanmodule_cast_rate_panel_list);

			closeButton = (ImageView) panelView.findViewById(R.id.dlanmodule_cast_functional_panel_header_quit);

			titleView = (TextView) panelView.findViewById(R.id.dlanmodule_cast_functional_panel_header_title);


			titleView.setText(QimoApplication.getContext().getString(R.string.dlan_play_setting_rate_change));

			closeButton.setOnClickListener(this);

			rateList.setOnItemClickListener(new RateItemClickListener(this));

			rateList.setAdapter(rateAdapter);

			ViewLayoutUtils.adjustNavigationBarUI(rateList, this.activity);
		}
		return panelView;
	}

	public void reportRateSelected(final int position) {
		String rseat = "";
		// The argument is a rate code, not a list index, and several codes share a seat; for
		// example, 3, 4, 14 and 17 all report 720p. An unmatched code logs a warning and sends no
		// pingback.
		switch (position) {
		case 1:
			rseat = "cast_qxd_lc";
			break;
		case 2:
		case 20:
			rseat = "cast_qxd_gq";
			break;
		case 3:
		case 4:
		case 14:
		case 17:
			rseat = "cast_qxd_720p";
			break;
		case 5:
		case 15:
		case 18:
			rseat = "cast_qxd_1080p";
			break;
		case 10:
		case 16:
		case 19:
			rseat = "cast_qxd_4k";
			break;
		case 93:
			rseat = "cast_qxd_1080P60";
			break;
		case 55:
		case 97:
			rseat = "cast_qxd_1080p_hdr";
			break;
		case 60:
		case 98:
			rseat = "cast_qxd_4k_hdr";
			break;
		default:
			break;
		}
		if (TextUtils.isEmpty(rseat)) {
			DlnaLog.logWarning(TAG, " rseat is null , rate is : ", position);
			return;
		}
		CastPingback.sendClickPingback("main_panel", "cast_ml_list", rseat);
	}
}
