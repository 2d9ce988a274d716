// Stand-in for the host web container's entrance names (which app part opened a page).
package com.iqiyi.webcontainer.model;

public class WebEntranceCons {
    public static final String FIRST_ENTRANCE_QYAPP = "host_app";
    public static final String SECOND_ENTRANCE_PLUGIN_QIMO_SCREEN = "plugin_cast_screen";
    public static final String SECOND_ENTRANCE_BASELINE = "baseline";
}
