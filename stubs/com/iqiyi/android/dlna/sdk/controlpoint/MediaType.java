// Stand-in for the DLNA SDK's MediaType: the media kind of a pushed URL.
package com.iqiyi.android.dlna.sdk.controlpoint;

public enum MediaType {
    VIDEO, AUDIO, IMAGE
}
