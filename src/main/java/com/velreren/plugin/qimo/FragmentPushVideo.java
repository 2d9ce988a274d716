/*
 * Adds three features on top of the device list built by FragmentQimoDevices: a panel for adding a
 * device by typed IP address, a hidden debug mode with log collection and upload, and an ad image
 * that can be opened, shown or hidden. The IP panel checks each octet as it is typed and runs the
 * search on a worker thread. The search result comes back through searchByIpListener and is drawn
 * on the UI thread by UpdateUiBySearchDeviceByIpResult. Debug actions all go through
 * syncDebugUiState, whose status codes drive LogCollector and refresh the debug button label.
 * Inherited mService and mActivity are shared by every listener, and onDetach unregisters the
 * search listener that onCreateView registered.
 */
package com.velreren.plugin.qimo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.android.dlna.sdk.controlpoint.MediaControlPoint;
import com.velreren.plugin.qimo.filelogger.FileUtil;
import com.velreren.plugin.qimo.filelogger.IPermissionAuthorizeCallback;
import com.velreren.plugin.qimo.filelogger.IPermissionCallback;
import com.velreren.plugin.qimo.filelogger.ISendFeedbackCallback;
import com.velreren.plugin.qimo.filelogger.IUpdateDebugStateCallback;
import com.velreren.plugin.qimo.filelogger.LogCollector;
import com.velreren.plugin.qimo.filelogger.PermissionController;
import com.velreren.plugin.qimo.pingback.QimoPingbackManager;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.cybergarage.upnp.Device;
import org.cybergarage.util.DebugLogListener;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.basecore.widget.ToastUtils;
import org.velreren.context.QyContext;
import org.velreren.video.module.client.exbean.ClientExBean;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.router.ActivityRouter;
import com.velreren.baselib.net.NetWorkTypeUtils;
import com.velreren.baselib.net.NetworkStatus;

/**
 * Relies on inherited state (mService, mActivity, mUITitle, mUIInfo, mUIDebug, mUIProgressBar,
 * mDebugClickCount) that the superclass must have set up by the time onCreateView returns from
 * super.
 */
public class FragmentPushVideo extends FragmentQimoDevices{
    private static final String TAG = "Qimo." + FragmentPushVideo.class.getSimpleName();
    /**
     * Milliseconds handed to Thread.sleep: 300000 ms is five minutes of log recording before the
     * timeout watcher stops it.
     */
    private static final int LOG_MAX_PRINT_TIME = 300000;

    /**
     * Taken from the host activity in onAttach; if the cast fails the exception is caught and this
     * stays null.
     */
    private IOnTvControllerClickListener mListener;

    private EditText mIpAddrEdit1;
    private EditText mIpAddrEdit2;
    private EditText mIpAddrEdit3;
    private EditText mIpAddrEdit4;
    private TextView mAddDongleTv;
    private LinearLayout mAddDongleStubLayout;
    private Button mAddDongleButton;
    private LinearLayout mAddDongleLoadingLayout;
    private LinearLayout mAddDongleNotFound;
    private TextView mFeedbackButton;
    private MediaControlPoint.SearchDeviceByIpListener searchByIpListener;
    /**
     * Only the first click on the add text made while Wi-Fi is on pre-fills the first three
     * octets; later clicks only toggle the panel, so values the user typed are kept.
     */
    private boolean mIsFirstClickAddDongle = true;
    private ImageView mDongleAd;
    private MyDebugLogListener mDebugLogListener;
    private Button mQimoDebugButton;
    /**
     * Both values are touch Y coordinates in the scroll view; their difference decides the swipe
     * direction when the gesture ends.
     */
    private float mPosY; //初始按下的位置
    private float mCurPosY; //移动的位置
    private ScrollView mScrollView;
    /**
     * Static and volatile so every watcher thread sees the latest value; each armed timeout
     * records the value it set and acts only if no newer session has bumped it since.
     */
    private static volatile int mLogSessionId;

    /**
     * Implemented by the host activity, which onAttach casts to this type.
     */
    public interface IOnTvControllerClickListener {
        public void onClickTvController();
    }

    /**
     * Calls super first so the inherited views exist, then binds this layout's views and attaches
     * every listener; the ad pingback at the end reads the ad view's visibility as set by the
     * layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        mAddDongleTv = (TextView) v.findViewById(R.id.manual_add_device_tv);
        mQimoDebugButton = (Button) v.findViewById(R.id.qimo_debug);
        mAddDongleStubLayout = (LinearLayout) v.findViewById(R.id.manual_add_device);
        mIpAddrEdit1 = (EditText) mAddDongleStubLayout.findViewById(R.id.input_ip1);
        mIpAddrEdit1.addTextChangedListener(new IpAddrChangedListener(mIpAddrEdit1));
        mIpAddrEdit2 = (EditText) mAddDongleStubLayout.findViewById(R.id.input_ip2);
        mIpAddrEdit2.addTextChangedListener(new IpAddrChangedListener(mIpAddrEdit2));
        mIpAddrEdit3 = (EditText) mAddDongleStubLayout.findViewById(R.id.input_ip3);
        mIpAddrEdit3.addTextChangedListener(new IpAddrChangedListener(mIpAddrEdit3));
        mIpAddrEdit4 = (EditText) mAddDongleStubLayout.findViewById(R.id.input_ip4);
        mIpAddrEdit4.addTextChangedListener(new IpAddrChangedListener(mIpAddrEdit4));
        mAddDongleButton = (Button) mAddDongleStubLayout.findViewById(R.id.add_device_button);
        mAddDongleLoadingLayout = (LinearLayout) mAddDongleStubLayout.findViewById(R.id.add_device_loading_layout);
        mAddDongleNotFound = (LinearLayout) mAddDongleStubLayout.findViewById(R.id.add_device_not_found);
        mFeedbackButton = (TextView) v.findViewById(R.id.qimo_feedback);
        mDongleAd = (ImageView) v.findViewById(R.id.dongle_ad);
        // Must run after mDongleAd is bound, because the download thread posts the bitmap to that
        // view.
        setDongleAdImg();
        mScrollView = (ScrollView) v.findViewById(R.id.qimo_scrollview);
        mUITitle.setText(R.string.helper_title);
        mUIInfo.setText(R.string.commondevices_list_header);

        mUIProgressBar.setVisibility(View.VISIBLE);
        // Moves the progress bar from the right edge to just right of the info text; addRule with
        // 0 removes the ALIGN_PARENT_RIGHT rule.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mUIProgressBar.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.info);
        mUIProgressBar.setLayoutParams(params);

        mAddDongleTv.setVisibility(View.VISIBLE);
        mAddDongleButton.setSelected(true);
        mDebugLogListener = new MyDebugLogListener();

        // Toggles the manual-add panel; the text's selected state marks the panel as open for the
        // IP field listeners, which only toast while it is selected.
        mAddDongleTv.setOnClickListener(new View.OnClickListener() {
            private boolean state_switch = false;
            @Override
            public void onClick(View view) {
                WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // With Wi-Fi off only a toast is shown: no pingback is sent and neither the
                // selected state nor the panel changes.
                if(!wifiManager.isWifiEnabled()) {
                    ToastUtils.defaultToast(mActivity, R.string.pushvideo_wifi_status, Toast.LENGTH_SHORT);
                } else {
                    if (mActivity != null) {
                        mActivity.toHostPingbackManualAddDongleFailed("my_device_landerel_add");
                    }
                    // Flipped on every click, so selection alternates with each open and close of
                    // the panel.
                    state_switch = !mAddDongleTv.isSelected();
                    mAddDongleTv.setSelected(state_switch);
                    if(mIsFirstClickAddDongle) {
                        String ipStrPrefix = NetWorkTypeUtils.getWIFILocalIpAdress(mActivity);
                        DebugLog.i(TAG,"ipStrPrefix :" + ipStrPrefix);
                        if(!ipStrPrefix.equals("0")) {
                            String[] ipStr = ipStrPrefix.split("\\.");
                            DebugLog.i(TAG,"ipStr :" + ipStr.length + " ;" + ipStr.toString());
                            if(ipStr.length > 2) {
                                mIpAddrEdit1.setText(ipStr[0]);
                                mIpAddrEdit2.setText(ipStr[1]);
                                mIpAddrEdit3.setText(ipStr[2]);
                            }
                        }
                        addDongleStubLayoutShowOrHide();
                        mIsFirstClickAddDongle = false;
                    } else {
                        addDongleStubLayoutShowOrHide();
                    }

                }
            }
        });
        
        // Builds the address from the four fields and starts a search only if it is a valid IPv4
        // address and the active network is Wi-Fi.
        mAddDongleButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (mActivity != null) {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  //隐藏软键盘
                }
                // An empty field still adds its dot: fields 192, 168, empty, 5 give "192.168..5",
                // which fails the pattern check below and only shows the input toast.
                final String remoteIPAddr = mIpAddrEdit1.getText().toString() + "." + mIpAddrEdit2.getText().toString() + "."
                                                + mIpAddrEdit3.getText().toString() + "." + mIpAddrEdit4.getText().toString();
                if(Patterns.IP_ADDRESS.matcher(remoteIPAddr).matches()){
                    ConnectivityManager connMng = (ConnectivityManager) mActivity
                                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                                    if (connMng.getActiveNetworkInfo() != null
                                            && connMng.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                                        // Shows the loading row, hides the not-found row and
                                        // disables the button; UpdateUiBySearchDeviceByIpResult
                                        // undoes this when a result code arrives.
                                        mAddDongleLoadingLayout.setVisibility(View.VISIBLE);
                                        mAddDongleButton.setClickable(false);
                                        mAddDongleNotFound.setVisibility(View.GONE);
                                        mAddDongleButton.setSelected(false);
                                        if (mActivity != null) {
                                            mActivity.toHostPingbackManualAddDongleFailed("my_device_landerel_addbtn");
                                        }
                                        if (mService != null) {
                                            // The search runs off the UI thread; its outcome does
                                            // not return here but through searchByIpListener.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The local Wi-Fi address is read again at search
                                                    // time and passed with the typed remote address.
                                                    String ipString = NetWorkTypeUtils.getWIFILocalIpAdress(mActivity);
                                                    mService.searchDongleByIP(ipString, remoteIPAddr);
                                                    DebugLog.i(TAG, "searchDongleByIP #" + "remoteIPAddr " + remoteIPAddr + " localIP " + ipString);
                                                }
                                            }).start();
                                        }
                                    }else {
                                        ToastUtils.defaultToast(mActivity, R.string.pushvideo_connect_wifi, Toast.LENGTH_LONG);
                                    }
                }else{
                    ToastUtils.defaultToast(mActivity, R.string.pushvideo_ip_input, Toast.LENGTH_SHORT);
                }
               
            }
        });

        // Only the error code is used; the returned device is ignored and the code is handed to
        // the UI update.
        searchByIpListener = new MediaControlPoint.SearchDeviceByIpListener() {
            @Override
            public void onResult(Device device, int errorCode) {
                DebugLog.i(TAG, " errorCode = " + errorCode);
                UpdateUiBySearchDeviceByIpResult(errorCode);
            }
        };
        // All debug wiring needs the service, so without it the version label and title taps do
        // nothing.
        if (mService != null) {
            mService.setMySearchDongleByIpListener(searchByIpListener);
            DebugLog.i(TAG, "Debug # init, debug=" + mService.getDebugConfig());
            // The debug label shows the plugin version and is visible only while the service's
            // debug config is on.
            mUIDebug.setText(String.valueOf(mService.pluginVersion()));
            if (mService.getDebugConfig()) {
                mUIDebug.setVisibility(View.VISIBLE);
                mService.initDebug();
                mQimoDebugButton.setVisibility(View.VISIBLE);
                updateQimoDebugButtonUi();
            }
            // Tapping the version label while debug is on turns debug off, hides the debug
            // controls and stops log recording with status 2.
            mUIDebug.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mService.getDebugConfig()) {
                        mDebugClickCount=0;
                        mUIDebug.setVisibility(View.INVISIBLE);
                        mService.setDebugConfig(false);
                        mService.initDebug();
                        mQimoDebugButton.setVisibility(View.GONE);
                        syncDebugUiState(2);
                    }
                }
            });

            // Hidden switch: each title tap counts up, and the eleventh tap (count above 10)
            // resets the count and turns debug on; the count is kept in the inherited field, so
            // taps add up across clicks.
            mUITitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDebugClickCount ++;
                    DebugLog.i(TAG, "Debug # click, mDebugClickCount=" + mDebugClickCount);
                    if (mDebugClickCount > 10) {
                        mDebugClickCount = 0;
                        mUIDebug.setVisibility(View.VISIBLE);
                        mService.setDebugConfig(true);
                        mService.initDebug();
                        mQimoDebugButton.setVisibility(View.VISIBLE);
                        updateQimoDebugButtonUi();
                    }
                }
            });
        }


        // With logging off, the storage permission check starts recording (status 0) or shows the
        // permission tip (101). With logging on and Wi-Fi, recording stops (2) and the log uploads
        // (3). Without Wi-Fi status 3 only shows the network tip (100) and recording goes on.
        mQimoDebugButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LogCollector.checkLogDebugIsOpen()) {
                    checkStoragePermission();
                } else {
                    if (checkNetworkStatus()) {
                        syncDebugUiState(2);
                    }
                    syncDebugUiState(3);
                }
            }
        });

        mFeedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the feedback pingback before opening the feedback screen.
                sendPingback("cast_feedback", "", "cast", "20");
                invokeFeedbackModule();
            }
        });

        mDongleAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AdActivity from the ad image and reports the click.
                Intent intent = new Intent();
                intent.setClass(mActivity, AdActivity.class);
                startActivity(intent);
                sendPingback("cast_tvad", "cast_tvad", "cast", "20");
            }
        });

        // Treats a vertical swipe on the scroll view as a show or hide gesture for the ad image.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            // True while no gesture is being tracked; a move that arrives first, without a down
            // event, becomes the start point.
            boolean isFirstMove = true;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPosY = event.getY();
                        mCurPosY = mPosY;
                        isFirstMove = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isFirstMove) {
                            mPosY = event.getY();
                            mCurPosY = mPosY;
                            isFirstMove = false;
                            break;
                        }
                        mCurPosY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        //从上向下滑为开
                        if (mCurPosY - mPosY > 0 && (Math.abs(mCurPosY - mPosY) > 25)) {
                            if (mDongleAd.getVisibility() == View.GONE) {
                                AnimUtils.animation(mActivity, mDongleAd, R.anim.qimo_anim_in, View.VISIBLE);
                                // Reports the ad as shown only when this swipe actually made it
                                // visible.
                                sendPingback("", "cast_tvad", "cast", "21");
                            }
                        }
                        //从下向上滑为关
                        else if (mCurPosY - mPosY < 0 && (Math.abs(mCurPosY - mPosY) > 25)) {
                            if (mDongleAd.getVisibility() == View.VISIBLE) {
                            AnimUtils.animation(mActivity, mDongleAd, R.anim.qimo_anim_out, View.GONE);
                            }
                        }
                        // Resets so the next gesture starts tracking afresh.
                        isFirstMove = true;
                        break;
                    default:
                        break;
                }

                // The event also reaches the activity; because a touch listener returning true
                // consumes the event, the ScrollView scrolls itself only when the activity returns
                // false.
                return mActivity.onTouchEvent(event);
            }
        });
        // Reports an ad impression at creation only if the layout already shows the ad.
        if(mDongleAd.getVisibility() == View.VISIBLE) {
            sendPingback("", "cast_tvad", "cast", "21");
        }
        return v;
    }

    /**
     * Animates the panel closed if it is visible, otherwise open, using its natural measured
     * height as the animation range.
     */
    public void addDongleStubLayoutShowOrHide() {
        if(mAddDongleStubLayout.getVisibility() == View.VISIBLE) {
            AnimUtils.newInstance(getAddDongleStubLayoutHeight()).endAnim(mAddDongleStubLayout, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // GONE is set only after the collapse animation ends, then focus and the
                    // keyboard are released.
                    mAddDongleStubLayout.setVisibility(View.GONE);
                    ipAddrEditClearFocus();
                    mAddDongleStubLayout.clearAnimation();
                }
            });
        } else {
            AnimUtils.newInstance(getAddDongleStubLayoutHeight()).startAnim(mAddDongleStubLayout, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ViewGroup.LayoutParams layoutParams = mAddDongleStubLayout.getLayoutParams();
                    // Height goes back to WRAP_CONTENT after the open animation so the panel can
                    // still resize when the loading or not-found rows show or hide later.
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mAddDongleStubLayout.setLayoutParams(layoutParams);
                    // Puts focus and the keyboard on the first empty IP field.
                    ipAddrEditRequestFocus();
                    mAddDongleStubLayout.clearAnimation();
                }
            });
        }


    }

    /**
     * 调起客户端反馈界面
     */
    private void invokeFeedbackModule() {
        if (mActivity != null) {
            // Opens the host app's feedback route with help type 18; nothing happens without an
            // activity.
            QYIntent qyIntent = new QYIntent("iqiyi://router/feedback");
            qyIntent.withParams("help_type", 18);
            ActivityRouter.getInstance().start(mActivity, qyIntent);
        }
    }

    /**
     * Measures with UNSPECIFIED width and height, which gives the panel's full content height even
     * while it is GONE; returns 0 if the panel is missing.
     */
    public int getAddDongleStubLayoutHeight() {
        int height = 0;
        if (mAddDongleStubLayout != null) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mAddDongleStubLayout.measure(widthSpec, heightSpec);
            height = mAddDongleStubLayout.getMeasuredHeight();
        }
        return height;
    }

    /**
     * Packs the four values into one map and sends it as pingback 4348; empty strings are sent as
     * they are.
     */
    public void sendPingback(String rseat, String block, String rpage, String t) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("rseat", rseat);
        map.put("block", block);
        map.put("rpage", rpage);
        map.put("t", t);
        QimoPingbackManager.deliverPingback(4348, map);
    }

    /**
     * Single entry point for debug logging. 0 starts recording, 1 shows a toast, 2 stops, 3
     * uploads, 4 and 5 close after an upload succeeds or fails, and 100 and 101 show the network
     * and permission tips. Callers include worker threads such as the timeout watcher and upload
     * callbacks, so every view change is posted to the UI thread.
     */
    public void syncDebugUiState(int status) {
        switch (status) {
            case 0: // start log record
                loggerInit(new IUpdateDebugStateCallback() {
                    @Override
                    public void result() {
                        updateQimoDebugButtonUi();
                    }
                });
                break;
            case 1:
                showLogToastOrDialog(1);
                break;
            case 2: // stop log record
                stopDebug(new IUpdateDebugStateCallback() {
                    @Override
                    public void result() {
                        updateQimoDebugButtonUi();
                    }
                });
                break;
            case 3: // upload log file
                // Upload goes ahead only on Wi-Fi; otherwise this falls through to the network
                // tip, code 100.
                if (checkNetworkStatus()) {
                    showLogToastOrDialog(3);
                    // Either outcome shows its toast and then closes logging, so a failed upload
                    // still ends the session.
                    upLoadLog(new ISendFeedbackCallback() {
                        @Override
                        public void successd() {
                            DebugLog.i(TAG, "upload log successed");
                            showLogToastOrDialog(4);
                            syncDebugUiState(4);
                        }

                        @Override
                        public void failed() {
                            DebugLog.i(TAG, "upload log failed");
                            showLogToastOrDialog(5);
                            syncDebugUiState(5);
                        }
                    });
                } else {
                    syncDebugUiState(100);
                }
                break;
            case 4: // upload succeeded
                colseDebug(new IUpdateDebugStateCallback() {
                    @Override
                    public void result() {
                        updateQimoDebugButtonUi();
                    }
                });
                break;
            case 5: // upload failed
                colseDebug(new IUpdateDebugStateCallback() {
                    @Override
                    public void result() {
                        updateQimoDebugButtonUi();
                    }
                });
                break;
            case 100: // network tip
                showLogToastOrDialog(100);
                break;
            case 101: // permission tip
                showLogToastOrDialog(101);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the UI thread through runOnUiThread. Codes 1, 3, 4 and 5 show toasts, 100 and 101
     * show dialogs, and any other code shows nothing; without an activity nothing happens.
     */
    private void showLogToastOrDialog(final int status) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (status) {
                        case 1:
                            ToastUtils.defaultToast(mActivity, R.string.log_outing);
                            break;
                        case 3:
                            ToastUtils.defaultToast(mActivity, R.string.log_upload);
                            break;
                        case 4:
                            ToastUtils.defaultToast(mActivity, R.string.log_upload_success);
                            break;
                        case 5:
                            ToastUtils.defaultToast(mActivity, R.string.log_upload_failed);
                            break;
                        case 100:
                            ToolsUtil.showDialog(mActivity, R.string.network_tip);
                            break;
                        case 101:
                            ToolsUtil.showDialog(mActivity, R.string.permission_tip);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Reads LogCollector's state when the posted runnable runs, so the label matches the collector
     * at that moment and not at the time of the call.
     */
    public void updateQimoDebugButtonUi() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (LogCollector.checkLogDebugIsOpen()) {
                        mQimoDebugButton.setText(R.string.log_push_end);
                    } else {
                        mQimoDebugButton.setText(R.string.log_push_start);
                    }
                }
            });
        }
    }

    private void upLoadLog(ISendFeedbackCallback callback) {
        LogCollector.uploadLogFile(callback);
    }

    /**
     * Only Wi-Fi counts; mobile data or no network returns false.
     */
    private boolean checkNetworkStatus() {
        NetworkStatus status = NetWorkTypeUtils.getNetworkStatus(mActivity);
        return status == NetworkStatus.WIFI;
    }

    /**
     * Ends the session completely: quits the collector, disables it and detaches the UPnP
     * library's debug listener. stopDebug leaves that listener attached.
     */
    private void colseDebug(IUpdateDebugStateCallback callback) {
        LogCollector.quit(callback);
        LogCollector.setEnable(false);
        org.cybergarage.util.Debug.setmDebugLogListener(null);
    }

    /**
     * Stops and disables the collector but keeps the UPnP debug listener, so library messages
     * still go to DebugLog.
     */
    private void stopDebug(IUpdateDebugStateCallback callback) {
        LogCollector.stop(callback);
        LogCollector.setEnable(false);
    }

    /**
     * Recording starts (status 0) only when storage access is already granted or every requested
     * permission is granted; a denial or a never-ask-again choice shows the permission tip (101).
     */
    private void checkStoragePermission() {
        final PermissionController permissionController = PermissionController.getInstance(mActivity);
        permissionController.initStoragePermission(new IPermissionAuthorizeCallback() {
            @Override
            public void notAuthorized() {
                permissionController.requestStoragePermission(new IPermissionCallback() {
                    @Override
                    public void onRequestPermissionsResult(String permission, boolean isGrantedAll) {
                        DebugLog.i(TAG, permission + " == " + isGrantedAll);
                        if(isGrantedAll) {
                            syncDebugUiState(0);
                        } else {
                            syncDebugUiState(101);
                        }
                    }

                    @Override
                    public void onNeverAskAgainChecked() {
                        syncDebugUiState(101);
                    }
                });
            }
            @Override
            public void authorized() {
                syncDebugUiState(0);
            }
        });
    }

    /**
     * Initializes the collector with the application context and the internal cache directory
     * before enabling and starting it. It then routes UPnP library debug output through
     * mDebugLogListener and arms a fresh five-minute timeout.
     */
    private void loggerInit(IUpdateDebugStateCallback callback) {
        LogCollector.init(getActivity().getApplicationContext(),
                FileUtil.getInternalDataCacheDir(QyContext.sAppContext));
        LogCollector.setEnable(true);
        LogCollector.start(callback);
        org.cybergarage.util.Debug.setmDebugLogListener(mDebugLogListener);

        timeOutInspectionOfLogPrint();
    }

    /**
     * Each call starts its own thread. After LOG_MAX_PRINT_TIME it stops logging only if the session
     * it was armed for is still open, and that stop is issued from the background thread.
     */
    public void timeOutInspectionOfLogPrint() {
        // The pre-increment gives this watcher its own id. Example: a start arms id 1, the user
        // stops, and a restart three minutes later arms id 2; watcher 1 wakes at five minutes,
        // sees 2, and does nothing, while watcher 2 stops logging eight minutes after the first
        // start.
        final int session = ++mLogSessionId;
        new Thread() {
            @Override
            public void run() {
                try{
                    sleep(LOG_MAX_PRINT_TIME);
                    // Also requires logging to still be open, so a session the user already
                    // stopped is not stopped again.
                    if(session == mLogSessionId && LogCollector.checkLogDebugIsOpen()) {
                        DebugLog.i(TAG, "timeOutInspectionOfLogPrint");
                        syncDebugUiState(2);
                    }
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Asks the client module synchronously for ad info (request 1017) as a JSON string and reads
     * "adImgUrlHalf", defaulting to an empty string. The image is then downloaded and decoded on a
     * worker thread. An empty or malformed URL throws inside the thread, where it is caught and
     * the image stays unchanged.
     */
    public void setDongleAdImg() {
        ClientExBean offlineCast = new ClientExBean(1017); // request ad info
        offlineCast.mContext = mActivity;
        String adInfoJson = (String) ModuleManager.getInstance().getClientModule().getDataFromModule(offlineCast);
        DebugLog.i(TAG, "gotAdInfoFromClient ", adInfoJson);
        try {
            JSONObject adInfo = new JSONObject(adInfoJson);
            String dongleAdUrl = adInfo.optString("adImgUrlHalf", "");
            DebugLog.i(TAG,dongleAdUrl);
            if (mDongleAd != null && dongleAdUrl != null) {
                final String finalDongleAdUrl = dongleAdUrl;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL dongleAdUrl = new URL(finalDongleAdUrl);
                            InputStream adStream = dongleAdUrl.openStream();
                            final Bitmap dongleAdImg;
                            // The finally block closes the stream even if decoding throws; a
                            // stream that is not an image decodes to null, which clears the view.
                            try {
                                dongleAdImg = BitmapFactory.decodeStream(adStream);
                            } finally {
                                adStream.close();
                            }
                            // views may only be touched on the UI thread
                            mDongleAd.post(new Runnable() {
                                @Override
                                public void run() {
                                    mDongleAd.setImageBitmap(dongleAdImg);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        } catch (JSONException e) {
            // Text that is not valid JSON is logged here and no download starts.
            e.printStackTrace();
        }

    }

    /**
     * One instance per IP field; it moves focus to the next field after three characters and
     * colors the field it was created for red or dark by its value.
     */
    private class IpAddrChangedListener implements TextWatcher {
        EditText mEditText;

        public IpAddrChangedListener(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String etStr = s.toString();
            // Advancing follows the focused field, not mEditText: typing "192" in field 1 moves
            // focus to field 2. Field 4 never advances.
            if (etStr.length() == 3) {
                if (mIpAddrEdit1.isFocused()) {
                    mIpAddrEdit1.clearFocus();
                    mIpAddrEdit2.requestFocus();
                } else if (mIpAddrEdit2.isFocused()) {
                    mIpAddrEdit2.clearFocus();
                    mIpAddrEdit3.requestFocus();
                } else if (mIpAddrEdit3.isFocused()) {
                    mIpAddrEdit3.clearFocus();
                    mIpAddrEdit4.requestFocus();
                }
            }
            // While field 3 has focus and the first three fields each hold fewer than three
            // characters, only the general input toast is shown and the edited field's color is
            // left unchanged.
            if(mIpAddrEdit3.isFocused() && mIpAddrEdit1.getText() != null && mIpAddrEdit1.getText().length() < 3
                    && mIpAddrEdit2.getText() != null && mIpAddrEdit2.getText().length() < 3
                    &&mIpAddrEdit3.getText() != null && mIpAddrEdit3.getText().length() < 3) {
                if (mAddDongleTv.isSelected()) {
                    ToastUtils.defaultToast(mActivity, R.string.pushvideo_ip_input, Toast.LENGTH_SHORT);
                }
            } else if(!etStr.matches("^\\d{1,3}$") || etStr.equals("") ){
                mEditText.setTextColor(Color.RED);
                if (mAddDongleTv.isSelected()) {
                    ToastUtils.defaultToast(mActivity, R.string.dongle_ip_number_wrongful, Toast.LENGTH_SHORT);
                }
            }else {
                try {
                    // The regex already allows only digits, so this limits the value to 0..255:
                    // "300" turns red and "255" stays dark.
                    if (Integer.valueOf(etStr) >= 256 || Integer.valueOf(etStr) <= -1) {
                        mEditText.setTextColor(Color.RED);
                        if (mAddDongleTv.isSelected()) {
                            ToastUtils.defaultToast(mActivity, R.string.dongle_ip_number_wrongful, Toast.LENGTH_SHORT);
                        }
                    } else {
                        // Puts back the normal text color once the value is valid again.
                        mEditText.setTextColor(Color.parseColor("#111111"));
                    }
                } catch (Exception e) {
                    DebugLog.i(TAG, "afterTextChanged exception #");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Focuses the first empty field among fields 1 to 3, or else field 4, and shows the keyboard;
     * with 192, 168 and 1 pre-filled, field 4 gets focus.
     */
    public void ipAddrEditRequestFocus() {
        if (TextUtils.isEmpty(mIpAddrEdit1.getText())) {
            showKeyboard(mIpAddrEdit1);
        } else {
            if (TextUtils.isEmpty(mIpAddrEdit2.getText())) {
                mIpAddrEdit1.clearFocus();
                showKeyboard(mIpAddrEdit2);
            } else {
                if (TextUtils.isEmpty(mIpAddrEdit3.getText())) {
                    mIpAddrEdit2.clearFocus();
                    showKeyboard(mIpAddrEdit3);
                } else {
                    mIpAddrEdit3.clearFocus();
                    showKeyboard(mIpAddrEdit4);
                }
            }

        }
    }

    /**
     * Clears whichever field has focus and hides the keyboard; if none has focus, field 4 is used,
     * and the keyboard is still hidden through its window token.
     */
    public void ipAddrEditClearFocus() {
        if (mIpAddrEdit1.isFocused()) {
            mIpAddrEdit1.clearFocus();
            closeKeyboard(mIpAddrEdit1);
        } else if (mIpAddrEdit2.isFocused()) {
            mIpAddrEdit2.clearFocus();
            closeKeyboard(mIpAddrEdit2);
        } else if (mIpAddrEdit3.isFocused()) {
            mIpAddrEdit3.clearFocus();
            closeKeyboard(mIpAddrEdit3);
        } else {
            mIpAddrEdit4.clearFocus();
            closeKeyboard(mIpAddrEdit4);
        }
    }

    public void showKeyboard(EditText v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        //只有当v成为焦点时弹出键盘才好使，不盲目弹出键盘
        if (imm != null) {
            v.requestFocus();    //与showSoftInput一起使用---保证键盘在点击s当前控件弹出
            imm.showSoftInput(v,0);
        }
    }

    public void closeKeyboard(EditText v) {
        // Hides the soft keyboard for the window that holds the field.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
    /**
     * If the host does not implement IOnTvControllerClickListener, the cast throws, and the
     * connect callback and help URL below are skipped as well; the error is only logged.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (IOnTvControllerClickListener) activity;
            mConnectDeviceCallback = new ConnectCallbackOfPushHelper(mActivity);
            mUrl = getResources().getString(R.string.help_push);
        } catch (Exception e) {
            DebugLog.e(TAG, "onAttach # catch: "+ e.toString());
        }
    }

    /**
     * Unregisters the search listener so a late search result no longer reaches this fragment's
     * views.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mService != null) {
            mService.setMySearchDongleByIpListener(null);
        }
    }

    /**
     * Maps the search result code to the panel state on the UI thread, whatever thread delivers
     * it. 0 (added) and 3 (already present) show a toast, close the panel and reset the controls.
     * 1 shows a failure toast and the not-found row. 2 and 4 to 8 go through addDongleFailed
     * without a toast, and any other code only stops the loading state.
     */
    private void UpdateUiBySearchDeviceByIpResult(final int resultCode) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (resultCode) {
                        case 0:
                            ToastUtils.defaultToast(mActivity, R.string.dongle_add_result_ok, Toast.LENGTH_LONG);
                            mAddDongleLoadingLayout.setVisibility(View.GONE);
                            mAddDongleNotFound.setVisibility(View.GONE);
                            mAddDongleStubLayout.setVisibility(View.GONE);
                            mAddDongleButton.setClickable(true);
                            // Deselecting the add text matches the now hidden panel, so the next
                            // tap opens it again.
                            mAddDongleTv.setSelected(false);
                            mAddDongleButton.setSelected(true);
                            if (mActivity != null) {
                                // Success is reported with label "addtvguo_0" and the result code.
                                mActivity.toHostPingbackManualAddDongleFailed("addtvguo_0", resultCode);
                            }
                            DebugLog.i(TAG, "CONNECT_DEVICE_SUCCESS #");
                            break;
                        case 3:
                            ToastUtils.defaultToast(mActivity, R.string.dongle_add_result_existence, Toast.LENGTH_LONG);
                            mAddDongleNotFound.setVisibility(View.GONE);
                            mAddDongleLoadingLayout.setVisibility(View.GONE);
                            mAddDongleStubLayout.setVisibility(View.GONE);
                            mAddDongleTv.setSelected(false);
                            mAddDongleButton.setClickable(true);
                            mAddDongleButton.setSelected(true);
                            DebugLog.i(TAG, "CONNECT_DEVICE_EXIST #");
                            if (mActivity != null) {
                                mActivity.toHostPingbackManualAddDongleFailed("addtvguo_0", resultCode);
                            }
                            break;
                        case 8:
                            addDongleFailed("addtvguo_1", resultCode);
                            DebugLog.i(TAG, "CONNECT_DEVICE_XML_PARSER_UNDEFINED #");
                            break;
                        case 7:
                            addDongleFailed("addtvguo_1", resultCode);
                            DebugLog.i(TAG, "CONNECT_DEVICE_XML_PARSER_FAILED #");
                            break;
                        case 1:
                            ToastUtils.defaultToast(mActivity, R.string.dongle_add_result_failed, Toast.LENGTH_LONG);
                            // Unlike the addDongleFailed cases, code 1 also shows a failure toast
                            // but keeps the panel open.
                            mAddDongleNotFound.setVisibility(View.VISIBLE);
                            mAddDongleLoadingLayout.setVisibility(View.GONE);
                            mAddDongleButton.setClickable(true);
                            mAddDongleButton.setSelected(true);
                            if (mActivity != null) {
                                mActivity.toHostPingbackManualAddDongleFailed("addtvguo_1", resultCode);
                            }
                            DebugLog.i(TAG, "CONNECT_DEVICE_NOT_DONGLE #");
                            break;
                        case 6:
                            addDongleFailed("addtvguo_1", resultCode);
                            DebugLog.i(TAG, "CONNECT_DEVICE_URL_MALFORMED #");
                            break;
                        case 5:
                            addDongleFailed("addtvguo_1", resultCode);
                            DebugLog.i(TAG, "CONNECT_DEVICE_IP_EMPTY #");
                            break;
                        case 4:
                            addDongleFailed("addtvguo_1", resultCode);
                            DebugLog.i(TAG, "CONNECT_DEVICE_DEVICENODE_NOT_FOUND #");
                            break;
                        case 2:
                            addDongleFailed("addtvguo_1", resultCode);
                            DebugLog.i(TAG, "CONNECT_DEVICE_ROOTNODE_NOT_FOUND #");
                            break;
                        default:
                            // An unknown code only stops the loading state and enables the button
                            // again; it shows no toast, no not-found row and sends no pingback.
                            mAddDongleLoadingLayout.setVisibility(View.GONE);
                            mAddDongleButton.setClickable(true);
                            mAddDongleButton.setSelected(true);
                            DebugLog.i(TAG, "default #");
                            break;
                    }
                }

            });
        }
    }


    /**
     * Shows the not-found row, stops loading, enables the button again and reports the label with
     * the error code; it shows no toast.
     */
    private void addDongleFailed(String result, int errorcode) {
        mAddDongleNotFound.setVisibility(View.VISIBLE);
        mAddDongleLoadingLayout.setVisibility(View.GONE);
        mAddDongleButton.setClickable(true);
        mAddDongleButton.setSelected(true);
        if (mActivity != null) {
            mActivity.toHostPingbackManualAddDongleFailed(result, errorcode);
        }
    }

    /**
     * Installed by loggerInit and removed by colseDebug; it forwards each UPnP library debug
     * message to DebugLog at warning level.
     */
    public class MyDebugLogListener implements DebugLogListener {
        @Override
        public void print(String s) {
            DebugLog.w(TAG, s);
        }
    }
}
