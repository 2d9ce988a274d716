// Stand-in for the host app's plug-in-to-host message.
package org.velreren.android.plugin.common;

public class PluginDeliverData {
    private String packageName;
    private String data;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "PluginDeliverData{packageName=" + packageName + ", data=" + data + "}";
    }
}
