/*
 * Panel listing playback rates for the cast session. The constructor builds a RateAdapter and
 * hands it to a ResolutionPanel presenter, and createContentView later binds that same adapter to
 * the list, so the presenter fills the rows shown. onShow registers on the event bus and asks the
 * presenter to refresh rates; onDismiss notifies the presenter and unregisters, so the two stay
 * paired. showRateSwitchDialog asks for confirmation, and its positive button hands the code to
 * RateSwitchClickListener, which applies it through the presenter and then calls
 * showUnsupportedHint.
 */
package qimo.qiyi.cast.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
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

import app.vip.ViewLayoutUtils;
import cast.dlan.module.event.RateUiChangedEvent;
import cast.devicelist.callbacks.ResolutionPanel;
import cast.panel.adapters.RateAdapter;
import cast.pingback.CastPingback;
import cast.util.DlnaLog;
import cast.util.DlnaUtils;

public class RatePanel
        extends BasePanel
        implements View.OnClickListener {
    private static final String TAG = "q";
    private RateAdapter adapter;
    private Activity activity;
    private View contentView;
    private Dialog dialog;
    private ListView rateList;
    /**
     * Passed unchanged to the ResolutionPanel presenter at construction; the panel does not read
     * it again.
     */
    private int rateType = 0;
    private ImageView quitButton;
    /**
     * Package-private so that RateSwitchClickListener can call onRateSelected on it.
     */
    ResolutionPanel presenter;
    private TextView titleView;


    public RatePanel(Activity activity, int rateType) {
        this.activity = activity;
        this.rateType = rateType;
        // This must run in the constructor, because createContentView binds this.adapter to the
        // list and the adapter has to exist before the content is built.
        this.initPresenter();
    }

    /**
     * 显示确认弹框
     *
     * @param rateCode 分辨率
     */
    final void showRateSwitchDialog(int rateCode) {
        // Built on every call for the given rate code. A previous dialog is dismissed first.
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        // The positive listener captures rateCode, so confirming applies exactly this code, while
        // the negative listener only dismisses.
        this.dialog = (new AlertDialog2.Builder(this.activity)).setMessage(QimoApplication.getContext().getString(R.string.qimo_rate_switch_content)).setPositiveButton(QimoApplication.getContext().getString(R.string.rate_switch_sure), new RateSwitchClickListener(this, rateCode)).setNegativeButton(QimoApplication.getContext().getString(R.string.rate_danma_switch_cancel), new DismissClickListener(this)).show();
    }

    private void initPresenter() {
        // The adapter is created first because the presenter receives it in its constructor.
        this.adapter = new RateAdapter(this.activity);
        this.presenter = new ResolutionPanel(this.activity, this.adapter, this.rateType);
    }

    @Override
    public void onDismiss() {
        // The presenter is told first, then the panel unregisters, undoing the registration made
        // in onShow.
        this.presenter.onRatePanelHidden();
        MessageEventBusManager.getInstance().unregister(this);
    }

    /**
     * The event bus delivers this on the main thread, so the panel calls can touch UI directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRatePanelUiChangedEvent(RateUiChangedEvent event) {
        if (event == null) {
            return;
        }
        // Only type 1 is acted on. A value that parses as true, ignoring case, shows the rate
        // panel; any other value, null included, hides the current panel. Other types are only
        // logged.
        if (event.getType() != 1) {
            DlnaLog.logWarning(TAG, new Object[]{" type is : ", event.getType()});
        } else if (Boolean.parseBoolean(event.getValue())) {
            CastPanelManager.getInstance().showRatePanel();
        } else {
            CastPanelManager.getInstance().hidePanel();
        }
    }

    @Override
    public void onShow() {
        // Pairs with the unregister in onDismiss, so rate UI events reach this panel only between
        // show and dismiss.
        MessageEventBusManager.getInstance().register(this);
        this.presenter.refreshRates();
        CastPingback.sendShowPingback("main_panel", "cast_ml_list", "");
    }

    @Override
    public void onClick(View view) {
        // Only the header quit button is given this listener in createContentView.
        if (view.getId() == R.id.dlanmodule_cast_functional_panel_header_quit) {
            CastPanelManager.getInstance().hidePanel();
        }
    }

    /**
     * 显示不支持切换的提示
     *
     * @param rateCode 分辨率
     */
    final void showUnsupportedHint(int rateCode) {
        String hint;
        // Picks a tip resource by code: 10, 16 and 19 give dlanmodule_4k_tip, 55 and 97 give
        // dlanmodule_1080p_hdr_tip, 60 and 98 give dlanmodule_4k_hdr_tip, and 93 gives
        // dlanmodule_1080p50_tip. Any other code leaves the hint empty.
        if (rateCode != 10 && rateCode != 16 && rateCode != 19) {
            if (rateCode != 55) {
                if (rateCode != 60) {
                    if (rateCode == 93) {
                        hint = QimoApplication.getContext().getString(R.string.dlanmodule_1080p50_tip);
                    } else if (rateCode == 97) {
                        hint = QimoApplication.getContext().getString(R.string.dlanmodule_1080p_hdr_tip);
                    } else if (rateCode != 98) {
                        hint = "";
                    } else {
                        hint = QimoApplication.getContext().getString(R.string.dlanmodule_4k_hdr_tip);
                    }
                } else {
                    hint = QimoApplication.getContext().getString(R.string.dlanmodule_4k_hdr_tip);
                }
            } else {
                hint = QimoApplication.getContext().getString(R.string.dlanmodule_1080p_hdr_tip);
            }
        } else {
            hint = QimoApplication.getContext().getString(R.string.dlanmodule_4k_tip);
        }
        // Codes without a tip return here, and no toast is shown.
        if (TextUtils.isEmpty(hint)) {
            return;
        }
        // The tip text becomes the format argument of dlanmodule_unsupport_hint. For example, code
        // 97 fills that template with the dlanmodule_1080p_hdr_tip text, which is then passed to
        // showToastRepeatedly with 8000.
        hint = QimoApplication.getContext().getString(R.string.dlanmodule_unsupport_hint, new Object[]{hint});
        DlnaUtils.showToastRepeatedly(ToastUtils.makeText(this.activity, hint, 1), 8000);
    }

    @Override
    protected View createContentView(Activity activity) {
        // The view is inflated only on the first call and reused afterwards, so the listeners and
        // the adapter are attached once. Inflation uses the application context, not the activity
        // passed in.
        if (this.contentView == null) {
            this.contentView = View.inflate(QimoApplication.getContext(), R.layout.dlanmodule_cast_half_rate_panel, null);
            this.rateList = this.contentView.findViewById(R.id.dlanmodule_cast_rate_panel_list);
            this.quitButton = this.contentView.findViewById(R.id.dlanmodule_cast_functional_panel_header_quit);
            this.titleView = this.contentView.findViewById(R.id.dlanmodule_cast_functional_panel_header_title);
            this.titleView.setText(QimoApplication.getContext().getString(R.string.dlan_play_setting_rate_change));
            this.quitButton.setOnClickListener(this);
            this.rateList.setOnItemClickListener(new ItemSelectClickListener(this));
            this.rateList.setAdapter(this.adapter);
            ViewLayoutUtils.adjustNavigationBarUI(this.rateList, this.activity);
        }
        return this.contentView;
    }

    public void reportRateClick(int rate) {
        String seat;
        // Maps the rate code to a pingback seat. 1 gives cast_qxd_lc; 2 and 20 give cast_qxd_gq;
        // 3, 4, 14 and 17 give cast_qxd_720p; 5, 15 and 18 give cast_qxd_1080p; 10, 16 and 19 give
        // cast_qxd_4k; 55, 60 and 93 give their HDR or 1080P60 seats.
        if (rate != 1) {
            if (rate != 2) {
                if (rate != 3 && rate != 4) {
                    if (rate != 5) {
                        if (rate != 10) {
                            if (rate == 55) {
                                seat = "cast_qxd_1080p_hdr";
                            } else if (rate == 60) {
                                seat = "cast_qxd_4k_hdr";
                            } else if (rate == 93) {
                                seat = "cast_qxd_1080P60";
                            } else {
                                switch (rate) {
                                    case 14:
                                    case 17:
                                        seat = "cast_qxd_720p";
                                        break;
                                    case 15:
                                    case 18:
                                        seat = "cast_qxd_1080p";
                                        break;
                                    case 16:
                                    case 19:
                                        seat = "cast_qxd_4k";
                                        break;
                                    case 20:
                                        seat = "cast_qxd_gq";
                                        break;
                                    default:
                                        seat = "";
                                }
                            }
                        } else {
                            seat = "cast_qxd_4k";
                        }
                    } else {
                        seat = "cast_qxd_1080p";
                    }
                } else {
                    seat = "cast_qxd_720p";
                }
            } else {
                seat = "cast_qxd_gq";
            }
        } else {
            seat = "cast_qxd_lc";
        }
        // Any other code, for example 7, leaves the seat empty. That case is logged as a warning
        // and no pingback is sent.
        if (TextUtils.isEmpty(seat)) {
            DlnaLog.logWarning(TAG, new Object[]{" rseat is null , rate is : ", rate});
            return;
        }
        CastPingback.sendClickPingback("main_panel", "cast_ml_list", seat);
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
        return Gravity.BOTTOM;
    }

    @Override
    protected int getWidth() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getHeight() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }
}
