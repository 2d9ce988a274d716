// Stand-in for the MiPlay SDK's MiCastException: failure of a MiPlay SDK call (init, bind, unbind).
package com.xiaomi.misdk;

public class MiCastException extends Exception {
    public MiCastException(String message) {
        super(message);
    }
}
