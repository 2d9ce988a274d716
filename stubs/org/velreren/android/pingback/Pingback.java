// Stand-in for the host app's pingback (analytics hit): builds the URL with its parameters and sends it through Request.
package org.velreren.android.pingback;

import android.util.Log;

import org.velreren.android.pingback.params.GlobalParameterAppender;
import org.velreren.net.Request;
import org.velreren.net.callback.IHttpCallback;
import org.velreren.net.exception.HttpException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Pingback {
    public static final String HOST_PROPERTY = "pingback.host";
    private String url = "";
    private final Map<String, String> params = new LinkedHashMap<>();
    private boolean guaranteed;
    private GlobalParameterAppender appender;

    public static Pingback instantPingback() {
        return new Pingback();
    }

    public Pingback initUrl(String url) {
        this.url = url == null ? "" : url;
        return this;
    }

    public Pingback addParam(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }

    public Pingback setGuaranteed(boolean guaranteed) {
        this.guaranteed = guaranteed;
        return this;
    }

    public Pingback setParameterAppender(GlobalParameterAppender appender) {
        this.appender = appender;
        return this;
    }

    boolean hasParameterAppender() {
        return appender != null;
    }

    public String buildUrl() {
        Map<String, String> all = new LinkedHashMap<>();
        if (appender != null) appender.appendTo(all);
        all.putAll(params);
        String base = url;
        String host = System.getProperty(HOST_PROPERTY);
        int s = base.indexOf("://");
        if (host != null && !host.isEmpty() && s >= 0) {
            int p = base.indexOf('/', s + 3);
            base = host + (p < 0 ? "/" : base.substring(p));
        }
        StringBuilder sb = new StringBuilder(base);
        char last = base.isEmpty() ? '?' : base.charAt(base.length() - 1);
        boolean first = last == '?' || last == '&';
        if (!first && base.indexOf('?') < 0) {
            sb.append('?');
            first = true;
        }
        try {
            for (Map.Entry<String, String> e : all.entrySet()) {
                if (!first) sb.append('&');
                first = false;
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    public void send() {
        final String target = buildUrl();
        new Request.Builder().url(target).method(Request.Method.GET).maxRetry(guaranteed ? 2 : 0)
                .disableAutoAddParams().build(String.class).sendRequest(new IHttpCallback<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Pingback", "sent " + target);
                    }

                    @Override
                    public void onErrorResponse(HttpException exception) {
                        Log.w("Pingback", "dropped " + target + ": " + exception.getMessage());
                    }
                });
    }
}
