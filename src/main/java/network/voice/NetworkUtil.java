/*
 * Answers Wi-Fi and network questions: the current Wi-Fi IP and SSID, mobile or offline status,
 * and whether this device is running a Wi-Fi hotspot, plus its SSID. On API 28 and above, hotspot
 * state comes from scanning network interfaces; below that, it comes from a reflected WifiManager
 * call. Both paths yield a WifiApState, and only ENABLED counts as on. Caught reflection
 * exceptions are printed and mapped to FAILED or an empty string.
 */
package network.voice;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.velreren.baselib.net.NetWorkTypeUtils;
import com.velreren.baselib.net.NetworkStatus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.velreren.android.corejar.bizlog.BLog;
import org.velreren.basecore.utils.ExceptionUtils;

public class NetworkUtil {
    /**
     * Scans every network interface that is up, considering only names starting with softap or
     * wlan. FAILED is returned only when the interface list cannot be read or is null.
     */
    private static WifiApState getWifiApState() {
        Enumeration<NetworkInterface> interfaceEnumeration;
        try {
            interfaceEnumeration = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            BLog.e("NetworkUtil", " getWifiApState # ", e);
            return WifiApState.WIFI_AP_STATE_FAILED;
        }
        if (interfaceEnumeration == null) {
            BLog.e("NetworkUtil", " getWifiApState # none");
            return WifiApState.WIFI_AP_STATE_FAILED;
        }
        boolean isAnySoftApExist = false;
        // check wlan or softap interfaces
        boolean softApHasIp = false;
        boolean wlanHasIp = false;
        BLog.d("NetworkUtil", " getWifiApState # Enum start");

        while (interfaceEnumeration.hasMoreElements()) {
            NetworkInterface i = interfaceEnumeration.nextElement();
            String ifName = i.getName();
            // Interfaces that are down, or whose state cannot be read, are skipped before their
            // names are checked.
            if (!isInterfaceUp(i)) {
                BLog.e("NetworkUtil", " getLocalIpAddressByType # ", ifName, " is not up,ignore!");
                continue;
            }
            // softap presence is flagged before any address is examined, so an up softap interface
            // with no usable address still yields ENABLING.
            if (ifName.startsWith("softap")) {
                isAnySoftApExist = true;
            } else if (!ifName.startsWith("wlan")) {
                BLog.e("NetworkUtil", " getWifiApState # ", ifName, " is not about wifi ap,ignore!");
                continue;
            }
            Enumeration<InetAddress> addrs = i.getInetAddresses();
            while (addrs.hasMoreElements()) {
                InetAddress addr = addrs.nextElement();
                String ipaddr = addr.getHostAddress();
                if (addr.isLoopbackAddress()) {
                    continue;
                } else {
                    // one of softap || wlan has inet address
                    if (ifName.startsWith("softap")) {
                        if (!softApHasIp) {
                            // Any non-loopback IPv4 or IPv6 address on a softap interface sets the
                            // flag; once it is set, later addresses are not re-evaluated.
                            softApHasIp = (addr instanceof Inet4Address) || (addr instanceof Inet6Address);
                            BLog.e("NetworkUtil", " getWifiApState # softap has IP:", ipaddr, " set softApHasIp:", softApHasIp);
                        }
                    } else if (ifName.startsWith("wlan")) {
                        if (!wlanHasIp) {
                            // A wlan interface counts only when it holds exactly this IPv4
                            // address; any other wlan address leaves the flag false.
                            wlanHasIp = (addr instanceof Inet4Address) && "192.168.43.1".equals(ipaddr);
                            BLog.e("NetworkUtil", " getWifiApState # wlan has IP:", ipaddr, " set wlanHasIp:", wlanHasIp);
                        }
                    }
                }
            }
        }

        BLog.d("NetworkUtil", " getWifiApState # Enum end");
        // An up softap interface takes precedence over wlan. For example, a softap with no address
        // plus a matching wlan address still gives ENABLING.
        if (isAnySoftApExist) {
            if (softApHasIp) {
                return WifiApState.WIFI_AP_STATE_ENABLED;
            }
            return WifiApState.WIFI_AP_STATE_ENABLING;
        }
        if (wlanHasIp) {
            return WifiApState.WIFI_AP_STATE_ENABLED;
        }
        return WifiApState.WIFI_AP_STATE_DISABLED;
    }

    /**
     * Returns "" for a null context or when no connection info is available.
     */
    public static String getIpAddress(Context mContext) {
        if (mContext == null) return "";
        WifiInfo info = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        if (info != null) {
            return intToIp(info.getIpAddress());
        }
        return "";
    }
    /**
     * Strips the double quotes that wrap the reported SSID. Unlike the other getters here, it
     * returns null rather than "" for a null context.
     */
    public static String getWifiSsid(Context context) {
        if(context!=null){
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String wssid = wifiInfo.getSSID();
            return wssid.replace("\"", "");
        }
        return null;
    }

    /**
     * Only the 2G to 5G mobile statuses count as mobile; any other status, including OFF, gives
     * false.
     */
    public static boolean isMobileNetwork(Context context) {
        NetworkStatus type = NetWorkTypeUtils.getNetworkStatus(context);
        return type == NetworkStatus.MOBILE_2G || type == NetworkStatus.MOBILE_3G
                || type == NetworkStatus.MOBILE_4G || type == NetworkStatus.MOBILE_5G;
    }

    public static boolean isNetworkOff(Context context) {
        return NetWorkTypeUtils.getNetworkStatus(context) == NetworkStatus.OFF;
    }

    public static boolean isWifiApEnabled(Context context) {
        WifiApState state = WifiApState.WIFI_AP_STATE_FAILED;
        if (Build.VERSION.SDK_INT >= 28) {
            state = getWifiApState();
        } else {
            state = getWifiApStateReflect(context);
        }
        return state == WifiApState.WIFI_AP_STATE_ENABLED;
    }
    /**
     * Maps the reflected integer to a WifiApState constant by ordinal.
     */
    private static WifiApState getWifiApStateReflect(Context mContext) {
        if (mContext != null) {
            WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return WifiApState.WIFI_AP_STATE_FAILED;
            }
            try {
                Method method = wifiManager.getClass().getMethod("getWifiApState");
                int index = (Integer) method.invoke(wifiManager);
                // Values above 10 are shifted down by 10 first. For example, 13 becomes 3 and maps
                // to WIFI_AP_STATE_ENABLED, while 10 itself stays 10 and, being outside 0 to 4,
                // yields FAILED.
                if (index > 10) {
                    index -= 10;
                }
                if (index >= 0 && index < WifiApState.class.getEnumConstants().length) {
                    return WifiApState.class.getEnumConstants()[index];
                }
                return WifiApState.WIFI_AP_STATE_FAILED;
            } catch (NoSuchMethodException e1) {
                ExceptionUtils.printStackTrace(e1);
            } catch (InvocationTargetException e2) {
                ExceptionUtils.printStackTrace(e2);
            } catch (IllegalAccessException e3) {
                ExceptionUtils.printStackTrace(e3);
            }
        }
        return WifiApState.WIFI_AP_STATE_FAILED;
    }
    /**
     * Treats a null interface, or a SocketException from isUp, as down.
     */
    private static boolean isInterfaceUp(NetworkInterface ifname) {
        if (ifname == null) {
            return false;
        }
        try {
            return ifname.isUp();
        } catch (SocketException e) {
            return false;
        }
    }
    /**
     * Reads the hotspot configuration through the declared method getWifiApConfiguration. Returns
     * "" for a null context, a missing service or a caught reflection exception.
     */
    public static String getWifiApSsid(Context mContext) {
        if (mContext == null) return "";
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
            return "";
        try {
            Method method = wifiManager.getClass().getDeclaredMethod("getWifiApConfiguration");
            WifiConfiguration wifiConfig = (WifiConfiguration) method.invoke(wifiManager);
            return wifiConfig.SSID;
        } catch (NoSuchMethodException e1) {
            ExceptionUtils.printStackTrace(e1);
        } catch (InvocationTargetException e2) {
            ExceptionUtils.printStackTrace(e2);
        } catch (IllegalAccessException e3) {
            ExceptionUtils.printStackTrace(e3);
        }
        return "";
    }
    /**
     * Unpacks the int least significant byte first; for example, 0x0100A8C0 gives 192.168.0.1.
     * Masking each part with 0xFF keeps sign extension from the top byte out of the result.
     */
    private static String intToIp(int i) {

        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * Constant order matters because getWifiApStateReflect selects constants by ordinal;
     * reordering or inserting constants changes which state a reflected value maps to.
     */
    public enum WifiApState {
        WIFI_AP_STATE_DISABLING,
        WIFI_AP_STATE_DISABLED,
        WIFI_AP_STATE_ENABLING,
        WIFI_AP_STATE_ENABLED,
        WIFI_AP_STATE_FAILED;

        private WifiApState() {
        }
    }
}
