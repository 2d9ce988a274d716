// Stand-in for the host app's current area mode: mainland, simplified, unless set.
package org.velreren.context.mode;

public class ModeContext {
    private static volatile AreaMode mode = new AreaMode(false, false);

    public static AreaMode getAreaMode() {
        return mode;
    }

    public static void setAreaMode(AreaMode areaMode) {
        mode = areaMode;
    }

    public static boolean isTaiwanMode() {
        return mode.isTaiwanMode();
    }
}
