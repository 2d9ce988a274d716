// Stand-in for the host app's HTTP client: HttpURLConnection on a worker, answers delivered on the main thread.
package org.velreren.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.velreren.context.QyContext;
import org.velreren.net.cache.Cache;
import org.velreren.net.callback.IHttpCallback;
import org.velreren.net.exception.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Request<T> {
    public enum Method { GET, POST }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "http-request");
        t.setDaemon(true);
        return t;
    });

    private final Builder b;
    private final Class<T> type;

    private Request(Builder builder, Class<T> type) {
        this.b = builder;
        this.type = type;
    }

    public void sendRequest(final IHttpCallback<T> callback) {
        EXECUTOR.execute(() -> {
            final Response<T> r = execute();
            if (callback == null) return;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (r.error == null) callback.onResponse(r.result);
                else callback.onErrorResponse(r.error);
            });
        });
    }

    public Response<T> execute() {
        HttpException last = null;
        for (int attempt = 0; attempt <= b.maxRetry; attempt++) {
            try {
                return perform();
            } catch (HttpException e) {
                last = e;
                if (e.getNetworkResponse() != null) break;
            }
        }
        return new Response<>(null, null, last);
    }

    private Response<T> perform() throws HttpException {
        Map<String, String> params = new LinkedHashMap<>(b.params);
        if (b.autoAddParams) {
            Context ctx = QyContext.getAppContext();
            if (ctx != null) {
                params.put("qyid", QyContext.getQiyiId(ctx));
                params.put("app_v", QyContext.getClientVersion(ctx));
            }
        }
        String query = encode(params);
        String url = b.url;
        if (b.method == Method.GET && !query.isEmpty()) {
            url += (url.indexOf('?') < 0 ? "?" : url.endsWith("?") || url.endsWith("&") ? "" : "&") + query;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(b.method.name());
            for (Map.Entry<String, String> h : b.headers.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
            if (b.method == Method.POST) {
                byte[] body = query.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body);
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new HttpException("HTTP " + code + " for " + url, null, new HttpException.NetworkResponse(code));
            }
            String text;
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                text = out.toString("UTF-8");
            }
            Cache.Entry entry = new Cache.Entry();
            entry.responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                if (h.getKey() != null) entry.responseHeaders.put(h.getKey(), String.join(";", h.getValue()));
            }
            return new Response<>(parse(text), entry, null);
        } catch (IOException e) {
            throw new HttpException(e.toString(), e, null);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private T parse(String text) throws HttpException {
        try {
            if (type == JSONObject.class) return type.cast(new JSONObject(text));
            return type.cast(text);
        } catch (Exception e) {
            throw new HttpException("cannot parse response as " + type.getSimpleName(), e, null);
        }
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    public static class Builder {
        private String url;
        private Method method = Method.GET;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> params = new LinkedHashMap<>();
        private int maxRetry = 1;
        private boolean autoAddParams = true;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(Method method) {
            this.method = method;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value == null ? "" : value);
            return this;
        }

        public Builder addParam(String name, String value) {
            params.put(name, value);
            return this;
        }

        public Builder maxRetry(int maxRetry) {
            this.maxRetry = maxRetry;
            return this;
        }

        public Builder disableAutoAddParams() {
            this.autoAddParams = false;
            return this;
        }

        public <T> Request<T> build(Class<T> type) {
            return new Request<>(this, type);
        }
    }
}
