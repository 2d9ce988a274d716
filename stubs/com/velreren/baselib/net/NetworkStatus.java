// Stand-in for the host app's network type.
package com.velreren.baselib.net;

public enum NetworkStatus { OFF, WIFI, MOBILE_2G, MOBILE_3G, MOBILE_4G, MOBILE_5G, OTHER }
