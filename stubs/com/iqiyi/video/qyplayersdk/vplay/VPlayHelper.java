// Stand-in for the host player SDK's vplay client: a GET to the URL of system property "qimo.vplay.url" with the request's parameters, answered on the main thread.
package com.iqiyi.video.qyplayersdk.vplay;

import android.content.Context;

import org.json.JSONObject;
import org.velreren.net.Request;
import org.velreren.net.callback.IHttpCallback;
import org.velreren.net.exception.HttpException;

public class VPlayHelper {
    public static final String URL_PROPERTY = "qimo.vplay.url";
    private final int mType;

    public VPlayHelper(int type) {
        mType = type;
    }

    /** Fails with -1 when no URL is set, with the HTTP status (or -2) on a failed request. */
    public void requestVPlay(Context context, VPlayParam param, final IVPlay.IVPlayCallback callback) {
        String url = System.getProperty(URL_PROPERTY);
        if (url == null || url.isEmpty()) {
            callback.onFail(-1, "no vplay url set (" + URL_PROPERTY + ")");
            return;
        }
        Request.Builder builder = new Request.Builder().url(url).addParam("type", String.valueOf(mType))
                .addParam("album_id", param.albumId).addParam("tv_id", param.tvId).addParam("content_type", param.contentType);
        if (param.passportAdapter != null && param.passportAdapter.isLogin()) {
            builder.addParam("user_id", param.passportAdapter.getUserId()).addHeader("Cookie", param.passportAdapter.getAuthCookie());
        }
        if (!param.needCommonParam) {
            builder.disableAutoAddParams();
        }
        builder.build(JSONObject.class).sendRequest(new IHttpCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                VPlayResponse r = new VPlayResponse(response);
                if (r.getPlayerVideoInfo() == null && r.getPlayerAlbumInfo() == null) {
                    callback.onFail(-3, response.toString());
                } else {
                    callback.onSuccess(r);
                }
            }

            @Override
            public void onErrorResponse(HttpException e) {
                callback.onFail(e.getNetworkResponse() != null ? e.getNetworkResponse().statusCode : -2, e.getMessage());
            }
        });
    }
}
