package com.velreren.plugin.qimo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.businessdata.CastPluginExBean;
import org.velreren.android.plugin.ipc.AbstractPluginEnterProxy;
import org.velreren.android.plugin.ipc.AidlPlugCallback;
import org.velreren.video.module.plugin.exbean.PluginExBean;

/** The host app's part in the tests: it calls the plug-in through the proxy the plug-in registered. */
public final class Host {
    public static final String PKG = "com.velreren.plugin.qimo";

    static {
        System.setProperty("qimo.devices", new java.io.File("stubs/devices.sample").getAbsolutePath());
    }

    private Host() {
    }

    public static AbstractPluginEnterProxy proxy() {
        return AbstractPluginEnterProxy.getPluginEnterProxy(RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Waits until the service is bound and the jobs it queued on start have run: the first
     * network notice enables the service again, which clears its devices and connection.
     */
    public static boolean bound() {
        if (!await(() -> Host.<org.teldetix.video.qimo.parameterdata.QimoBooleanData>get(9013, null).getResult(), 5000)) {
            return false;
        }
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        org.velreren.basecore.jobquequ.JobManagerUtils.postSerial(() -> done.set(true), "Qimo.Service");
        return await(done::get, 5000);
    }

    /** Runs the main looper until the condition holds (background threads run meanwhile). */
    public static boolean await(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** A result's class and fields, for printing. */
    public static String describe(Object result) {
        if (result == null) {
            return "no answer";
        }
        StringBuilder text = new StringBuilder(result.getClass().getSimpleName());
        for (Class<?> c = result.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    try {
                        text.append(' ').append(f.getName()).append('=').append(f.get(result));
                    } catch (IllegalAccessException e) {
                        text.append(' ').append(f.getName()).append("=?");
                    }
                }
            }
        }
        return text.toString();
    }

    public static PluginExBean bean(int action, Parcelable data) {
        PluginExBean bean = new PluginExBean(action, PKG);
        if (data != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", data);
            bean.setBundle(bundle);
        }
        return bean;
    }

    /** getDataFromPlugin: the answer's "data" payload, or null. */
    @SuppressWarnings("unchecked")
    public static <T> T get(int action, Parcelable data) {
        PluginExBean answer = proxy().getDataFromPlugin(bean(action, data));
        return answer == null || answer.getBundle() == null ? null : (T) answer.getBundle().getParcelable("data");
    }

    /** sendDataToPlugin: waits for the callback's result, or null when none comes. */
    public static QimoActionBaseResult send(int action, Parcelable data, long timeoutMs) {
        AtomicReference<QimoActionBaseResult> result = new AtomicReference<>();
        proxy().sendDataToPlugin(bean(action, data), answer -> result.set((QimoActionBaseResult) answer.getBundle().getParcelable("result")));
        await(() -> result.get() != null, timeoutMs);
        return result.get();
    }

    /** The host's player plug-in pkg: answers the cast module's 3804 with the video its player plays. */
    public static void hostPlayer(String pkg, hessian.Qimo playing) {
        new AbstractPluginEnterProxy() {
            @Override
            public PluginExBean getDataFromPlugin(PluginExBean bean) {
                Bundle answer = new Bundle();
                if (bean.getAction() == 3804) answer.putSerializable("result", playing);
                PluginExBean result = new PluginExBean(bean.getAction(), pkg);
                result.setBundle(answer);
                return result;
            }

            @Override
            public void sendDataToPlugin(PluginExBean bean, AidlPlugCallback callback) {
            }
        }.registerPluginEnterProxy(pkg);
    }

    /** The player pkg's "push to TV" from its video page: the player module's 513. */
    public static void castFromPlayer(String pkg) {
        CastPluginExBean bean = new CastPluginExBean(513, PKG, pkg);
        Bundle b = new Bundle();
        b.putString("fromWhere", "video");
        bean.setBundle(b);
        proxy().sendDataToPlugin(bean, null);
    }
}
