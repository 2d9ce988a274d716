// Stand-in for the network-diagnostics HTTP client pool (no native library): settings applied to HttpURLConnection's keep-alive pool.
package com.mcto.qtp;

public class QtpClient {
    private static final QtpClient INSTANCE = new QtpClient();
    private int mKeepAlivePoolSize = 5, mKeepAliveTime = 60, mMaxPoolSize = 20, mMaxRequests = 100, mMaxRequestsPerHost = 3;
    private volatile boolean mStarted;

    public static QtpClient getInstance() {
        return INSTANCE;
    }

    public static String version() {
        return "java-httpurlconnection";
    }

    public QtpClient keepAlivePoolSize(int n) {
        mKeepAlivePoolSize = n;
        return this;
    }

    public QtpClient keepAliveTime(int seconds) {
        mKeepAliveTime = seconds;
        return this;
    }

    public QtpClient maxPoolSize(int n) {
        mMaxPoolSize = n;
        return this;
    }

    public QtpClient maxRequests(int n) {
        mMaxRequests = n;
        return this;
    }

    public QtpClient maxRequestsPerHost(int n) {
        mMaxRequestsPerHost = n;
        return this;
    }

    public void start() {
        System.setProperty("http.keepAlive", "true");
        System.setProperty("http.maxConnections", String.valueOf(Math.max(1, Math.min(mKeepAlivePoolSize, mMaxRequestsPerHost))));
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }

    boolean isStarted() {
        return mStarted;
    }
}
