// Stand-in for a network-diagnostics response: HTTP status, body and timing.
package com.mcto.qtp;

import java.nio.charset.StandardCharsets;

public class Response {
    private final int mHttpCode;
    private byte[] mBody;
    private final ResponseInfo mInfo;

    Response(int httpCode, byte[] body, ResponseInfo info) {
        mHttpCode = httpCode;
        mBody = body;
        mInfo = info;
    }

    public ResponseInfo getResponseInfo() {
        return mInfo;
    }

    public boolean isSuccess() {
        return mHttpCode >= 200 && mHttpCode < 300;
    }

    public int getHttpCode() {
        return mHttpCode;
    }

    public String getBodyString() {
        return mBody == null ? null : new String(mBody, StandardCharsets.UTF_8);
    }

    public void close() {
        mBody = null;
    }
}
