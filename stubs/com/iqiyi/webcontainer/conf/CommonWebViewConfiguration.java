// Stand-in for the host web container's panel configuration.
package com.iqiyi.webcontainer.conf;

public class CommonWebViewConfiguration {
    public final String entrancesClass, firstEntrance, secondEntrance;
    public final boolean themeTransparent, addJs, hideProgressBar;

    private CommonWebViewConfiguration(Builder b) {
        entrancesClass = b.entrancesClass;
        firstEntrance = b.firstEntrance;
        secondEntrance = b.secondEntrance;
        themeTransparent = b.themeTransparent;
        addJs = b.addJs;
        hideProgressBar = b.hideProgressBar;
    }

    public static class Builder {
        private String entrancesClass, firstEntrance, secondEntrance;
        private boolean themeTransparent, addJs, hideProgressBar;

        public Builder setEntrancesClass(String v) {
            entrancesClass = v;
            return this;
        }

        public Builder setFirstEntrance(String v) {
            firstEntrance = v;
            return this;
        }

        public Builder setSecondEntrance(String v) {
            secondEntrance = v;
            return this;
        }

        public Builder setThemeTransparent(boolean v) {
            themeTransparent = v;
            return this;
        }

        public Builder setAddJs(boolean v) {
            addJs = v;
            return this;
        }

        public Builder setHidePregessBar(boolean v) {
            hideProgressBar = v;
            return this;
        }

        public CommonWebViewConfiguration build() {
            return new CommonWebViewConfiguration(this);
        }
    }
}
