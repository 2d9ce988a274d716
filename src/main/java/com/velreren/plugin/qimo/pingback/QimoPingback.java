/*
 * Sends one fire-and-forget GET to a pingback URL. The scheme and host can be replaced through the
 * pingback.host system property, and the request is sent again once if the first attempt fails.
 */
package com.velreren.plugin.qimo.pingback;

import cast.util.DlnaLog;

import org.velreren.net.Request;
import org.velreren.net.callback.IHttpCallback;
import org.velreren.net.exception.HttpException;

public class QimoPingback {

    public static final String TAG = "QimoPingBack";

    /**
     * Shared by the first and the repeated request and cleared after any response, so a second
     * failure is logged but not resent.
     */
    private boolean mIsSendPingback = true;

    private String mRequestUrl;

    public QimoPingback(String url) {
        String host = System.getProperty("pingback.host");
        this.mRequestUrl = host == null || host.isEmpty() ? url : url.replaceFirst("^\\w+://[^/?]+", host);
    }

    public void send() {
        new Request.Builder()
                .url(mRequestUrl)
                .maxRetry(0)
                .method(Request.Method.GET)
                .build(String.class).sendRequest(new IHttpCallback<String>() {
            @Override
            public void onResponse(String entity) {
                DlnaLog.logDebug(TAG, "pingback success>>" + mRequestUrl);
                mIsSendPingback = false;
            }

            @Override
            public void onErrorResponse(HttpException exception) {
                DlnaLog.logException(TAG, "pingback failed>>" + mRequestUrl, exception);
                // retry once on the first failure
                if (mIsSendPingback) {
                    send();
                }
                mIsSendPingback = false;
            }
        });
    }
}
