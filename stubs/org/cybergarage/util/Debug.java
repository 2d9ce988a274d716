// Stand-in for the UPnP stack's Debug: SDK log switch, printing to stdout when on and always to the set listener.
package org.cybergarage.util;

public class Debug {
    private static volatile boolean sOn;
    private static volatile DebugLogListener sListener;

    public static void on() {
        sOn = true;
    }

    public static void off() {
        sOn = false;
    }

    public static boolean isOn() {
        return sOn;
    }

    public static void setmDebugLogListener(DebugLogListener l) {
        sListener = l;
    }

    public static void i(String tag, String msg) {
        print(4, tag, msg);
    }

    public static void w(String msg) {
        print(5, "", msg);
    }

    private static void print(int level, String tag, String msg) {
        if (sOn) {
            System.out.println("CyberGarage " + tag + msg);
        }
        DebugLogListener l = sListener;
        if (l != null) {
            l.print(tag + msg);
            l.print(level, tag, "", msg);
        }
    }
}
