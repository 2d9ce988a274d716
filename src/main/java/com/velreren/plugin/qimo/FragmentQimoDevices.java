/*
 * Lists nearby devices for remote control and connects to one when its name is tapped. Each resume
 * starts a search: a spinner and a searching tip appear, the list is drawn from QimoService, and a
 * 15-second timeout on the main handler ends the search and redraws. An empty result then shows a
 * tappable not-found tip that restarts the search, and pausing cancels the timeout. A tap claims
 * the "player" auth token; on result 0 it connects by the row's uuid, otherwise a dialog is shown.
 */
package com.velreren.plugin.qimo;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import org.teldetix.video.qimo.listener.IQimoResultListener;
import org.teldetix.video.qimo.parameterdata.QimoGeneralData;
import com.velreren.baselib.net.NetWorkTypeUtils;
import com.velreren.baselib.net.NetworkStatus;

public class FragmentQimoDevices extends Fragment {
    private static final String TAG = "Qimo.FragmentQimoDevices";

    /**
     * Milliseconds; 15 * 1000 gives a 15-second search window.
     */
    protected static final int SEARCH_TIMEOUT = 15 * 1000;

    protected QimoActivity mActivity;
    protected QimoService mService;
    protected Handler mMainHandler;
    protected IQimoResultListener mConnectDeviceCallback;
    /**
     * True from startSearch until the timeout fires; update uses it to choose between the
     * searching tip and the not-found tip when the list is empty.
     */
    protected boolean mIsSearching = false;
    protected String mUrl = null;
    protected WebView mHelpPage;

    protected RelativeLayout mUIBlockTitle;
    protected TextView mUITitle;
    protected TextView mUIDebug;
    int mDebugClickCount;
    protected View mDongleSettingsTips;

    protected RelativeLayout mUIBlockInfo;
    protected TextView mUIInfo;
    protected QimoCircleLoadingView mUIProgressBar;

    protected RelativeLayout mUIBlockTips;
    protected TextView mUITipsSearching;
    protected RelativeLayout mUITipsNotFound;

    protected LinearLayout mUIList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failure here is only logged and leaves later fields, such as mService or mUrl, null;
        // update then does nothing while mService is null.
        try {
            mMainHandler = new Handler();
            mActivity = (QimoActivity) activity;
            mService = mActivity.getService();
            mConnectDeviceCallback = new ConnectCallbackOfTVController(mActivity);
            mUrl = getResources().getString(R.string.help_controller);
        } catch (Exception e) {
            DebugLog.e(TAG, "onAttach # catch: " + e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.i(TAG, "onCreateView #");

        View v = inflater.inflate(R.layout.qimo_devices, container, false);

        mUIBlockTitle = (RelativeLayout) v.findViewById(R.id.titleLayout);
        mUITitle = (TextView) v.findViewById(R.id.title);
        mUIDebug = (TextView) v.findViewById(R.id.debug);
        mDongleSettingsTips = v.findViewById(R.id.dongleSettingsTips);

        mUIBlockInfo = (RelativeLayout) v.findViewById(R.id.infoLayout);
        mUIInfo = (TextView) v.findViewById(R.id.info);
        mUIProgressBar = (QimoCircleLoadingView) v.findViewById(R.id.progress);

        //update progress margin
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mUIProgressBar.getLayoutParams();
        // Passing 0 as the anchor drops any RIGHT_OF rule from the layout, so the spinner pins to
        // the parent's right edge, 15 dp in.
        params.addRule(RelativeLayout.RIGHT_OF, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, 0, dp2px(mActivity, 15), 0);
        mUIProgressBar.setLayoutParams(params);

        mUIBlockTips = (RelativeLayout) v.findViewById(R.id.tipsLayout);
        mUITipsSearching = (TextView) v.findViewById(R.id.tipsSearching);
        mUITipsNotFound = (RelativeLayout) v.findViewById(R.id.tipsNotFound);
        mUITipsNotFound.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });

        mUIList = (LinearLayout) v.findViewById(R.id.listLayout);
        mHelpPage = (WebView) v.findViewById(R.id.help);
        View back = v.findViewById(R.id.back);
        back.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides any open soft keyboard for this window, then hands off to the activity's
                // back handling.
                InputMethodManager imm = (InputMethodManager)v.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                getActivity().onBackPressed();
            }
        });

        mUIBlockTitle.setVisibility(View.VISIBLE);
        mUIDebug.setVisibility(View.INVISIBLE);
        mDongleSettingsTips.setVisibility(View.GONE);
        mUITitle.setText(R.string.mydevices_controller);
        mUIInfo.setText(R.string.commondevices_list_header);
        mUIProgressBar.setVisibility(View.VISIBLE);

        NetworkStatus type = NetWorkTypeUtils.getNetworkStatus(getActivity());
        // As with the ad page, the help URL loads only when the network is not off, and tapped
        // links leave as ACTION_VIEW intents, which are only logged when no app handles them.
        if (NetworkStatus.OFF != type && !TextUtils.isEmpty(mUrl)) {
            WebSettings webSettings = mHelpPage.getSettings();
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setJavaScriptEnabled(true);
            mHelpPage.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        DebugLog.i(TAG, "no handler for ", url);
                    }
                    return true;
                }
            });
	        mHelpPage.loadUrl(mUrl);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        DebugLog.i(TAG, "onResume #");
        startSearch();
    }

    @Override
    public void onPause() {
        super.onPause();

        DebugLog.i(TAG, "onPause #");
        cancelSearch();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops every pending message on the handler, a waiting timeout included, so none can
        // touch the views after detach.
        mMainHandler.removeCallbacksAndMessages(null);
    }

    private void startSearch() {
        DebugLog.i(TAG, "startSearch # ...");
        mIsSearching = true;
        mUIProgressBar.setVisibility(View.VISIBLE);
        mUIBlockTips.setVisibility(View.VISIBLE);
        mUITipsSearching.setVisibility(View.VISIBLE);
        mUITipsNotFound.setVisibility(View.GONE);

        // Paired with cancelSearch in onPause; the not-found tip that also calls this is visible
        // only after the earlier timeout has run, so tapping it does not stack timeouts.
        mMainHandler.postDelayed(mTimeout, SEARCH_TIMEOUT);

        update();
    }

    Runnable mTimeout = new Runnable() {

        @Override
        public void run() {
            DebugLog.i(TAG, "startSearch # timeout ...");
            mIsSearching = false;
            // Only the spinner is hidden here; if no devices were found, update then swaps the
            // searching tip for the not-found tip.
            mUIProgressBar.setVisibility(View.GONE);

            update();
        }
    };

    /**
     * Only the timeout is removed; mIsSearching keeps its value until the next startSearch or
     * timeout.
     */
    private void cancelSearch() {
        DebugLog.i(TAG, "cancelSearch # ...");
        mMainHandler.removeCallbacks(mTimeout);
    }

    public void update() {
        DebugLog.i(TAG, "update # searching ? " + mIsSearching);

        if (mService != null) {
            // The shown devices are gathered in a new list, and the list from getDeviceList is
            // only read.
            List<QimoDevicesDescInPlugin> devices = new LinkedList<QimoDevicesDescInPlugin>();
            List<QimoDevicesDescInPlugin> dev = mService.getDeviceList();

            // The FragmentPushVideo subclass shows every device; otherwise only box, TV and PC
            // types are kept.
            if (this instanceof FragmentPushVideo) {
                devices.addAll(dev);
            } else {
                for (QimoDevicesDescInPlugin d : dev) {
                    if (mService.isBox(d.type) ||
                        mService.isTV(d.type) ||
                        mService.isPC(d.type)) {
                        devices.add(d);
                    }
                }
            }

            // All tips are hidden first and shown again below only for an empty list, so a
            // non-empty result ends with no tip visible.
            mUIBlockTips.setVisibility(View.GONE);
            mUITipsNotFound.setVisibility(View.GONE);
            mUITipsSearching.setVisibility(View.GONE);

            // An exception while building the rows is logged, and the tip handling below still
            // runs.
            try {
                setDevices(devices);
            } catch (Exception e) {
                DebugLog.w(TAG, "update # sort exception: " + e.toString());
            }

            if (devices.isEmpty()) {
                mUIBlockTips.setVisibility(View.VISIBLE);
                if (mIsSearching) {
                    mUITipsSearching.setVisibility(View.VISIBLE);
                } else {
                    mUITipsNotFound.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Looks the icon up by resource name in the given package; Resources.getIdentifier returns 0
     * when no drawable has that name.
     */
    private int getDrawableIDByName(String resName){
        return getActivity().getResources().getIdentifier(resName, "drawable",
                "com.velreren.plugin.qimo");
    }

    /**
     * Rounds to the nearest pixel: 15 dp at density 1.5 gives 15 * 1.5 + 0.5 = 23.
     */
    protected int dp2px(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px * scale + 0.5f);
    }


    private void setDevices(List<QimoDevicesDescInPlugin> dev) {
        if (dev.isEmpty()) {
            mUIList.setVisibility(View.GONE);
        } else {
            // Rows are rebuilt from scratch on every update, so old rows and their listeners are
            // discarded.
            mUIList.removeAllViews();
            mUIList.setVisibility(View.VISIBLE);

            for (QimoDevicesDescInPlugin item : dev) {
                DebugLog.i(TAG, "setDevices # add " + item.name + ", " + item.uuid);
                View v = getActivity().getLayoutInflater().inflate(R.layout.qimo_devices_item, null);
                TextView name = (TextView) v.findViewById(R.id.name);
                TextView recommend = (TextView) v.findViewById(R.id.device_recommend);
                ImageView icon = (ImageView) v.findViewById(R.id.device_icon);
                int devIcon = getDrawableIDByName(item.devIconResName);
                icon.setImageResource(devIcon);
                name.setText(item.name);
                // The uuid is stored as the name view's tag and read back in the click handler, so
                // each row connects to its own device.
                name.setTag(item.uuid);
                if (mService != null && mService.isQimoDevice(item.type)) {
                    recommend.setVisibility(View.VISIBLE);
                }
                name.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mService != null) {
                            String uuid = (String)v.getTag();

                            // Claims the shared token for "player". The result is 0 when the token
                            // is free or already held by "player", and -1 while another id holds
                            // it, which leads to the dialog.
                            QimoGeneralData authToken = AuthTokenHolder.getInstance()
                                    .getAuthToken("player", true);

                            if (authToken != null) {
                                if (authToken.getInt("result", -1) == 0) {
                                    mService.connectByUUID4Plugin(uuid, mConnectDeviceCallback);
                                } else {
                                    ToolsUtil.showDialog(mActivity, R.string.qimo_authtoken_dialog_content);
                                }
                            } else {
                                ToolsUtil.showDialog(mActivity, R.string.qimo_authtoken_dialog_content);
                            }
                        }
                    }
                });

                mUIList.addView(v);
            }
        }
    }
}
