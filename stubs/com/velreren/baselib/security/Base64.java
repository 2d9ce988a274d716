// Stand-in for the host app's Base64 encoder, over android.util.Base64.
package com.velreren.baselib.security;

public class Base64 {
    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}
