// Stand-in for Fresco's UriUtil: builds res:/// URIs for resource ids.
package com.facebook.common.util;

import android.net.Uri;

public class UriUtil {
    public static final String LOCAL_RESOURCE_SCHEME = "res";

    public static Uri getUriForResourceId(int resourceId) {
        return Uri.parse(LOCAL_RESOURCE_SCHEME + ":///" + resourceId);
    }
}
