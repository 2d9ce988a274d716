// Stand-in for the host app's native request signer; its secret algorithm is not available here.
package org.velreren.context;

import android.content.Context;
import android.util.Log;

public class ProtectWrapper {
    public static String getQdvf(Context context, String query, String key) {
        Log.w("ProtectWrapper", "native request signing is not available; request goes unsigned");
        return "";
    }
}
