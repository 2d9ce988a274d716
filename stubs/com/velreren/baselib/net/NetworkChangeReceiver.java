// Stand-in for the host app's connectivity receiver: calls registered callbacks on CONNECTIVITY_ACTION broadcasts.
package com.velreren.baselib.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static NetworkChangeReceiver instance;
    private final Context context;
    private final Map<String, AbsNetworkChangeCallback> callbacks = new LinkedHashMap<>();
    private NetworkStatus last;
    private boolean registered;

    private NetworkChangeReceiver(Context context) {
        this.context = context;
    }

    public static synchronized NetworkChangeReceiver getNetworkChangeReceiver(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) instance = new NetworkChangeReceiver(app);
        return instance;
    }

    public synchronized void registReceiver(String tag, AbsNetworkChangeCallback callback, boolean notifyNow) {
        if (callback == null) return;
        callbacks.put(tag, callback);
        if (!registered) {
            last = NetWorkTypeUtils.getNetworkStatus(context);
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
        if (notifyNow) {
            NetworkStatus now = NetWorkTypeUtils.getNetworkStatus(context);
            new Handler(Looper.getMainLooper()).post(() -> deliver(callback, now));
        }
    }

    public synchronized void unRegistReceiver(String tag) {
        callbacks.remove(tag);
        if (callbacks.isEmpty() && registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        NetworkStatus now = NetWorkTypeUtils.getNetworkStatus(context);
        ArrayList<AbsNetworkChangeCallback> targets;
        synchronized (this) {
            if (now == last) return;
            last = now;
            targets = new ArrayList<>(callbacks.values());
        }
        for (AbsNetworkChangeCallback cb : targets) deliver(cb, now);
    }

    private static void deliver(AbsNetworkChangeCallback cb, NetworkStatus status) {
        cb.onNetworkChange(status);
        cb.onNetworkChange(status != NetworkStatus.OFF);
    }
}
