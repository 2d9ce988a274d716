// Stand-in for one network-diagnostics request: a synchronous HTTP GET over HttpURLConnection, timing DNS, connect, first byte and download.
package com.mcto.qtp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;

public class QtpRequest {
    public static class RequestConf {
        int moduleId, connectTimeout = 10000, readTimeout = 10000, timeout = 0, timeoutSwitch, autoRedirect = 1, qtpSwitch;

        public RequestConf moduleID(int v) { moduleId = v; return this; }
        public RequestConf connectTimeOutMs(int v) { connectTimeout = v; return this; }
        public RequestConf readtimeOutMs(int v) { readTimeout = v; return this; }
        public RequestConf timeOutMs(int v) { timeout = v; return this; }
        public RequestConf timeOutSwitch(int v) { timeoutSwitch = v; return this; }
        public RequestConf autoRedirect(int v) { autoRedirect = v; return this; }
        public RequestConf qtpSwitch(int v) { qtpSwitch = v; return this; }
    }

    public static class RequestBuilder {
        String url;
        final Map<String, String> headers = new LinkedHashMap<>();

        public RequestBuilder url(String v) { url = v; return this; }
        public RequestBuilder header(String k, String v) { headers.put(k, v); return this; }
    }

    private final RequestConf mConf = new RequestConf();
    private final RequestBuilder mRequest = new RequestBuilder();
    private Response mResponse;
    private long mErrorCode;
    private String mErrorMsg = "";

    public QtpRequest(boolean async, boolean http2) {
    }

    public RequestConf requestConf() {
        return mConf;
    }

    public RequestBuilder request() {
        return mRequest;
    }

    /**
     * Error codes: 0 none, 1 client not started, 3 bad URL, 6 host not resolved, 7 cannot connect,
     * 28 timed out, 56 transfer failed.
     */
    public void execute() {
        ResponseInfo info = new ResponseInfo();
        int code = 0;
        byte[] body = new byte[0];
        long start = System.nanoTime();
        HttpURLConnection c = null;
        int stage = 3;
        try {
            if (!QtpClient.getInstance().isStarted()) {
                mErrorCode = 1;
                mErrorMsg = "qtp client not started";
                return;
            }
            URL url = new URL(mRequest.url);
            stage = 6;
            InetAddress address = InetAddress.getByName(url.getHost());
            info.serverIp = address.getHostAddress();
            info.resolveTime = seconds(start);
            stage = 7;
            c = (HttpURLConnection) url.openConnection();
            c.setConnectTimeout(mConf.connectTimeout);
            c.setReadTimeout(mConf.readTimeout);
            c.setInstanceFollowRedirects(mConf.autoRedirect == 1);
            for (Map.Entry<String, String> h : mRequest.headers.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
            c.connect();
            info.connectTime = seconds(start);
            stage = 56;
            code = c.getResponseCode();
            info.startTransTime = seconds(start);
            long transStart = System.nanoTime();
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    if (mConf.timeoutSwitch == 1 && mConf.timeout > 0 && seconds(start) * 1000 > mConf.timeout) {
                        throw new SocketTimeoutException("total timeout " + mConf.timeout + " ms");
                    }
                }
                in.close();
            }
            body = out.toByteArray();
            double transSeconds = seconds(transStart);
            info.avgDownloadSpeed = transSeconds > 0 ? body.length / transSeconds : body.length;
        } catch (Exception e) {
            mErrorCode = e instanceof UnknownHostException ? 6 : e instanceof SocketTimeoutException ? 28 : stage;
            mErrorMsg = e.toString();
        } finally {
            if (c != null) {
                c.disconnect();
            }
            mResponse = new Response(code, body, info);
        }
    }

    private static double seconds(long since) {
        return (System.nanoTime() - since) / 1e9;
    }

    public Response getResponse() {
        return mResponse;
    }

    public long getQtpErrorCode() {
        return mErrorCode;
    }

    public String getQtpErrorMsg() {
        return mErrorMsg;
    }
}
