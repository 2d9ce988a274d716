// Stand-in for the host app's connectivity queries, answered from ConnectivityManager and WifiManager.
package com.velreren.baselib.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetWorkTypeUtils {
    public static NetworkStatus getNetworkStatus(Context context) {
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return NetworkStatus.OFF;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return NetworkStatus.WIFI;
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return NetworkStatus.OTHER;
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS: case TelephonyManager.NETWORK_TYPE_EDGE: case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT: case TelephonyManager.NETWORK_TYPE_IDEN: case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkStatus.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE: case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NetworkStatus.MOBILE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkStatus.MOBILE_5G;
            default:
                return NetworkStatus.MOBILE_3G;
        }
    }

    public static NetworkStatus getNetworkStatusFor4G(Context context) {
        return getNetworkStatus(context);
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkStatus s = getNetworkStatus(context);
        return s == NetworkStatus.MOBILE_2G || s == NetworkStatus.MOBILE_3G || s == NetworkStatus.MOBILE_4G || s == NetworkStatus.MOBILE_5G;
    }

    public static String getNetWorkType(Context context) {
        return getNetworkStatus(context).name().toLowerCase(java.util.Locale.US);
    }

    private static WifiInfo wifi(Context context) {
        WifiManager wm = context == null ? null : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    public static String getWlanMacAddress(Context context) {
        WifiInfo info = wifi(context);
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }

    public static String getWIFILocalIpAdress(Context context) {
        WifiInfo info = wifi(context);
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip == 0) return "0";
        return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
    }
}
