// Stand-in for the host app's common web-view configuration: the builder's values, kept in a Bundle.
package org.velreren.basecore.widget.commonwebview;

import android.os.Bundle;

public class WebViewConfiguration {
    private final Bundle values;

    private WebViewConfiguration(Bundle values) {
        this.values = values;
    }

    public Bundle toBundle() {
        return new Bundle(values);
    }

    public String getLoadUrl() {
        return values.getString("loadUrl");
    }

    public String getTitle() {
        return values.getString("title");
    }

    public static class Builder {
        private final Bundle b = new Bundle();

        private Builder s(String k, String v) { b.putString(k, v); return this; }
        private Builder z(String k, boolean v) { b.putBoolean(k, v); return this; }
        private Builder i(String k, int v) { b.putInt(k, v); return this; }

        public Builder setTitle(String v) { return s("title", v); }
        public Builder setTitleBarVisibility(int v) { return i("titleBarVisibility", v); }
        public Builder setHaveMoreOperationView(boolean v) { return z("haveMoreOperationView", v); }
        public Builder setDisableAutoAddParams(boolean v) { return z("disableAutoAddParams", v); }
        public Builder setADAppName(String v) { return s("adAppName", v); }
        public Builder setPackageName(String v) { return s("packageName", v); }
        public Builder setADAppIconUrl(String v) { return s("adAppIconUrl", v); }
        public Builder setLoadUrl(String v) { return s("loadUrl", v); }
        public Builder setPlaySource(String v) { return s("playSource", v); }
        public Builder setADMonitorExtra(String v) { return s("adMonitorExtra", v); }
        public Builder setServerId(String v) { return s("serverId", v); }
        public Builder setIsCatchJSError(boolean v) { return z("isCatchJSError", v); }
        public Builder setDownloadUrl(String v) { return s("downloadUrl", v); }
        public Builder setShowBottomBtn(boolean v) { return z("showBottomBtn", v); }
        public Builder setIsCommercia(int v) { return i("isCommercia", v); }
        public Builder setOrientation(boolean v) { return z("orientation", v); }
        public Builder setForbidScheme(int v) { return i("forbidScheme", v); }
        public Builder setShowCloseBtn(boolean v) { return z("showCloseBtn", v); }
        public Builder setAdExtrasInfo(String v) { return s("adExtrasInfo", v); }
        public Builder setEntrancesClass(String v) { return s("entrancesClass", v); }
        public Builder setFirstEntrance(String v) { return s("firstEntrance", v); }
        public Builder setSecondEntrance(String v) { return s("secondEntrance", v); }

        public WebViewConfiguration build() {
            return new WebViewConfiguration(new Bundle(b));
        }
    }
}
