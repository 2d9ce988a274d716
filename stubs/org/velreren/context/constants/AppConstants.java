// Stand-in for the host app's constants: the phone build's "mkey" (the app key from the manifest meta-data).
package org.velreren.context.constants;

import org.velreren.context.QyContext;

public class AppConstants {
    public static String param_mkey_phone = QyContext.getAppChannelKey();
}
