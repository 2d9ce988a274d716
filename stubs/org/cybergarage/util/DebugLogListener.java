// Stand-in for the UPnP stack's DebugLogListener: receives SDK log lines in either form.
package org.cybergarage.util;

public interface DebugLogListener {
    default void print(String s) {
    }

    default void print(int level, String tag, String func, String... args) {
    }
}
