/*
 * Abstract process-wide entry point for casting features, together with static checks on the peer
 * apps it depends on. getInstance creates the single instance by reflection from a class name,
 * then runs initData once. Callers then pass a Context through init and their listener through
 * registerClient; unInit drops the shared instance. The static helpers read installed version
 * codes and granted permissions through PackageManager. CastMonitor supplies inert default
 * operations that subclasses replace.
 */
package com.xiaomi.misdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public abstract class MiCast {
    /**
     * The methods below repeat these package names as literals, so changing a constant here does
     * not change which packages are checked.
     */
    private static final String MIPLAYCLIENT = "com.xiaomi.miplay_client";
    private static final String MICONNECTNAME = "com.xiaomi.mi_connect_service";
    private static final String MIPLAY_PACKAGENAME = "com.xiaomi.miplay_client";

    private static final String TAG = MiCast.class.getSimpleName();
    /**
     * Holds the single shared instance. getInstance sets it and unInit clears it, both while
     * holding the MiCast.class lock.
     */
    protected static MiCast sInstance;
    protected ISubscriptionMiSdk mISubscriptionMiSdk;
    protected Context mContext;

    public MiCast() {
        mContext = null;
        Log.d(TAG, "CastController");
    }

    /**
     * Returns true as soon as any one permission is granted to the package. An empty package name,
     * or a null or empty permission array, gives false.
     */
    private static final boolean checkAnyAndroidPermission(Context mContext, String packageName,
                                                           String[] permissions) {
        if (TextUtils.isEmpty(packageName))
            return false;

        PackageManager pkgManager = mContext.getPackageManager();
        if (permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                int ret = pkgManager.checkPermission(permissions[i], packageName);
                if (ret == pkgManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns 0 on any failure, such as the package not being installed. The version checks
     * therefore treat a missing package as too old.
     */
    public static int getAppVersionCode(Context context, String pckName) {
        int versionCode = 0;

        try {
            versionCode = context.getPackageManager().getPackageInfo(pckName, 0).versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        return versionCode;
    }

    public static synchronized MiCast getInstance() {
        return getInstance(new String("com.xiaomi.misdk.MiCastController"));
    }

    /**
     * className is used only while no instance exists; later calls return the existing instance
     * whatever name is passed. If reflection fails, the stack trace is printed and sInstance stays
     * null, so the caller receives null.
     */
    public static synchronized MiCast getInstance(String className) {
        try {
            if (sInstance == null) {
                sInstance = (MiCast) (Class.forName(className)).newInstance();
                sInstance.initData();
            }
        } catch (InstantiationException ie) {
            ie.printStackTrace();
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        } catch (ClassNotFoundException cnf) {
            cnf.printStackTrace();
        }

        Log.w(TAG, "MiCast version: 2020-9-18");
        Log.d(TAG, "MiCast:" + sInstance);
        return sInstance;
    }

    /**
     * Example: a connect-service version of 16 returns false without reading the client package,
     * while versions 17 and 500 return true. A missing package reads as 0 and fails its threshold.
     */
    public static boolean isSupportWonderfulDev(Context context) {
        Log.d(TAG, "isSupportWonderfulDev");
        int miPlayConnectCode = getAppVersionCode(context, "com.xiaomi.mi_connect_service");
        Log.i(TAG, "miConnectVer:" + miPlayConnectCode);
        if (miPlayConnectCode < 17) {
            return false;
        } else {
            int miPlayCode = getAppVersionCode(context, "com.xiaomi.miplay_client");
            Log.i(TAG, "miPlayVer:" + miPlayCode);
            if (miPlayCode < 500) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Holding either of the two location permissions is enough. The check is made against the
     * client package, not the calling app.
     */
    public static boolean verifyPermission(Context mContext) {
        String[] permissions = new String[]{
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"
        };

        if (!checkAnyAndroidPermission(mContext, "com.xiaomi.miplay_client", permissions))
            return false;
        else
            return true;
    }

    public abstract CastMonitor getCastMonitor();

    public abstract String getDlnaUUID();

    public abstract CastDevInfo getMirrorCastDevInfo();

    public void initData() {
        Log.e(TAG, "initData");
    }

    public abstract void onCurrentPlayerState(boolean isPlay);

    public synchronized void init(Context context) throws MiCastException {
        Log.d(TAG, "init");
        mContext = context;
    }

    public synchronized void registerClient(ISubscriptionMiSdk clientCallback) {
        Log.d(TAG, "registerClient");
        mISubscriptionMiSdk = clientCallback;
    }

    public abstract boolean sendMsgToTV(PhoneDevInfo paramPhoneDevInfo);

    public abstract void switchCastToMirror();

    /**
     * The nested lock on MiCast.class is the lock the static synchronized getInstance uses, so
     * clearing the instance cannot interleave with creating one.
     */
    public synchronized void unInit() throws MiCastException {
        Log.d(TAG, "unInit");
        synchronized (MiCast.class) {
            sInstance = null;
            Log.d(TAG, "sInstance:" + sInstance);
        }
    }

    /**
     * Every operation here is inert: the getters return null, sendMsgToTV returns false and the
     * others only log. Subclasses override these to do real work.
     */
    public class CastMonitor {
        public String getDlnaUUID() {
            Log.d(TAG, "getDlnaUUID");
            return null;
        }

        public CastDevInfo getMirrorCastDevInfo() {
            Log.d(TAG, "getMirrorCastDevInfo");
            return null;
        }

        public void onCurrentPlayerState(boolean isPlay) {
            Log.d(TAG, "onCurrentPlayerState");
        }

        public boolean sendMsgToTV(PhoneDevInfo phoneInfo) {
            Log.d(TAG, "sendMsgToTV");
            return false;
        }

        public void switchCastToMirror() {
            Log.d(TAG, "switchCastToMirror");
        }
    }
}
