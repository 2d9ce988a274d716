/*
 * Starts the plugin. onCreate registers the entry proxy under the plugin's package name right
 * away. It then defers, through JobManagerUtils, the steps that store the application context,
 * initialize pingbacks and broadcast QimoBroadcastData with code 100 and an empty string.
 */
package com.velreren.plugin.qimo;

import cast.pingback.PingbackManager;
import cast.util.DlnaLog;

import android.app.Application;
import android.content.Context;

import org.teldetix.video.qimo.eventdata.QimoBroadcastData;
import org.velreren.android.plugin.api.ContextUtils;
import org.velreren.basecore.jobquequ.JobManagerUtils;

public class QimoApplication extends Application {
    private static final String TAG = "QimoApplication";

    /**
     * Set only inside the posted job, so getContext returns null until that job has run.
     */
    private static Context mApplicationContext;
    private QimoPluginEntryProxy mQimoPluginEntryProxy;


    public static Context getContext() {
        return mApplicationContext;
    }

    private void sendQimoPluginReadyEvent() {
        QimoEventSender.sendBroadcastEvent(new QimoBroadcastData(100, ""));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mQimoPluginEntryProxy = new QimoPluginEntryProxy(this);
        mQimoPluginEntryProxy.registerPluginEnterProxy(ContextUtils.getPluginPackageName(this));

        JobManagerUtils.post(new Runnable() {
            @Override
            public void run() {
                DlnaLog.logErrorMessage(TAG, "QimoApplication onCreate #");
                mApplicationContext = QimoApplication.this.getApplicationContext();
                // Ordered so PingbackManager is initialized before the broadcast goes out.
                PingbackManager.initPingbackManager();
                sendQimoPluginReadyEvent();
            }
        }, 503, 0L, "", TAG);
    }

}
