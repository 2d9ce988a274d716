// Stand-in for the host app's remote switches: values from a properties file (system property "switcher.file",
// else files/switch_center.properties), "" when unset; keys are "group.key", "resource.group.key", "switch.group.key".
package com.velreren.switcher;

import android.content.Context;
import android.util.Log;

import org.velreren.context.QyContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SwitchCenter {
    private static final SwitchCenter READER = new SwitchCenter();
    private Properties props = new Properties();
    private File loadedFile;
    private long loadedStamp = -1;

    public static SwitchCenter reader() {
        return READER;
    }

    private synchronized Properties props() {
        String path = System.getProperty("switcher.file");
        Context ctx = QyContext.getAppContext();
        File f = path != null ? new File(path) : ctx != null ? new File(ctx.getFilesDir(), "switch_center.properties") : null;
        long stamp = f != null && f.isFile() ? f.lastModified() : -1;
        if (f == null || !f.equals(loadedFile) || stamp != loadedStamp) {
            Properties p = new Properties();
            if (stamp >= 0) {
                try (InputStream in = new FileInputStream(f)) {
                    p.load(in);
                } catch (IOException e) {
                    Log.w("SwitchCenter", "cannot read " + f + ": " + e);
                }
            }
            props = p;
            loadedFile = f;
            loadedStamp = stamp;
        }
        return props;
    }

    public String getValue(String key) {
        return props().getProperty(key, "");
    }

    public String getValue(String group, String key) {
        return getValue(group + "." + key);
    }

    public String getValueForResourceKey(String group, String key) {
        return getValue("resource." + group + "." + key);
    }

    public String getValueForSwitchKey(String group, String key) {
        return getValue("switch." + group + "." + key);
    }

    public String getValueForMQiyiAndroidTech(String key) {
        return getValueForSwitchKey("m_qiyi_android_tech", key);
    }
}
