// Stand-in for the DLNA SDK's control point: finds the simulated TVs listed in the settings file named by the system property "qimo.devices" (none without it), all in memory, and serves local files over a loopback HTTP server.
package com.iqiyi.android.dlna.sdk.controlpoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.NETWORK_STATUS;
import org.cybergarage.upnp.NetworkMonitor;
import org.cybergarage.upnp.device.AddDeviceFailedListener;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.util.Debug;

public class MediaControlPoint {
    public static final String DEVICES_PROPERTY = "qimo.devices";
    private static final String TAG = "MediaControlPoint";

    public interface SearchDeviceByIpListener {
        void onResult(Device device, int errorCode);
    }

    public Device currentControlDevice;
    private final DeviceList mDevices = new DeviceList();
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });
    private volatile boolean mStarted;
    private DeviceType mFindDeviceType = DeviceType.MEDIA_RENDERER;
    private boolean mNmprMode;
    private String mExternalFilesDir;
    private DeviceChangeListener mDeviceChangeListener;
    private NotifyMessageListener mNotifyListener;
    private AddDeviceFailedListener mAddDeviceFailedListener;
    private SearchDeviceByIpListener mSearchByIpListener;
    private ServerSocket mWebServer;
    private File mWebRoot;

    public MediaControlPoint() {
    }

    public void setFindDeviceType(DeviceType type) {
        mFindDeviceType = type;
    }

    public void setNMPRMode(boolean on) {
        mNmprMode = on;
    }

    public void setExternalFilesDir(String path) {
        mExternalFilesDir = path;
    }

    public void setDeviceChangeListener(DeviceChangeListener l) {
        mDeviceChangeListener = l;
    }

    public void setReceiveNotifyMessageListener(NotifyMessageListener l) {
        mNotifyListener = l;
    }

    public void setAddDeviceFailedListener(AddDeviceFailedListener l) {
        mAddDeviceFailedListener = l;
    }

    public void setSearchDeviceByIpListener(SearchDeviceByIpListener l) {
        mSearchByIpListener = l;
    }

    private static String devicesFile() {
        return System.getProperty(DEVICES_PROPERTY);
    }

    /** A (re)start forgets the devices known so far, then finds them anew. */
    public boolean start(boolean enableDlnaPushBox) {
        stop();
        mStarted = true;
        NetworkMonitor.getInstance().report(NETWORK_STATUS.OK);
        Debug.i(TAG, "start, devices file " + devicesFile());
        search();
        return true;
    }

    /**
     * Forgets every device without callbacks and leaves the TVs' private services.
     */
    public boolean stop() {
        if (mStarted) {
            NetworkMonitor.getInstance().report(NETWORK_STATUS.LOST);
        }
        mStarted = false;
        synchronized (mDevices) {
            for (Device d : mDevices) {
                d.getSimulatedTv().unsubscribe(this);
            }
            mDevices.clear();
        }
        currentControlDevice = null;
        return true;
    }

    /**
     * Re-reads the settings file on the worker thread: new devices are added and devices gone from
     * the file removed, each reported to the DeviceChangeListener.
     */
    public void search() {
        if (!mStarted) {
            return;
        }
        mWorker.execute(() -> {
            List<SimulatedTv> tvs = SimulatedTv.load(devicesFile());
            for (Device d : snapshot()) {
                if (!tvs.contains(d.getSimulatedTv())) {
                    remove(d);
                }
            }
            for (SimulatedTv tv : tvs) {
                if (!tv.hidden && find(tv) == null) {
                    add(tv);
                }
            }
        });
    }

    public void NotifyDmcSleep(boolean sleep) {
        Debug.i(TAG, "NotifyDmcSleep " + sleep);
        if (!sleep) {
            search();
        }
    }

    /**
     * Codes: 0 added, 1 not a Qimo device, 3 already known, 4 no device at that address, 5 empty
     * address.
     */
    public void searchDeviceByIp(String localIp, String remoteIp) {
        mWorker.execute(() -> {
            SearchDeviceByIpListener l = mSearchByIpListener;
            if (remoteIp == null || remoteIp.trim().isEmpty()) {
                result(l, null, 5);
                return;
            }
            for (SimulatedTv tv : SimulatedTv.load(devicesFile())) {
                if (tv.ip.equals(remoteIp.trim())) {
                    Device known = find(tv);
                    if (!tv.isQimo()) {
                        result(l, known, 1);
                    } else if (known != null) {
                        result(l, known, 3);
                    } else {
                        result(l, mStarted ? add(tv) : null, mStarted ? 0 : 4);
                    }
                    return;
                }
            }
            result(l, null, 4);
        });
    }

    private static void result(SearchDeviceByIpListener l, Device d, int code) {
        if (l != null) {
            l.onResult(d, code);
        }
    }

    /**
     * Probes a remembered device by its location; an unknown location is reported as failed.
     */
    public void localDetect(Device probe) {
        if (probe == null) {
            return;
        }
        mWorker.execute(() -> {
            for (SimulatedTv tv : SimulatedTv.load(devicesFile())) {
                if (tv.location().equals(probe.getLocation())) {
                    if (mStarted && find(tv) == null) {
                        add(tv);
                    }
                    return;
                }
            }
            if (mAddDeviceFailedListener != null) {
                mAddDeviceFailedListener.onAddDeviceFailed(String.valueOf(probe.getLocation()));
            }
        });
    }

    public DeviceList getDeviceList() {
        return mDevices;
    }

    public void setCurrentDevice(Device device, boolean unused) {
        currentControlDevice = device;
    }

    public boolean subscribePrivateService() {
        Device d = currentControlDevice;
        if (d == null || d.getSimulatedTv() == null || !d.getSimulatedTv().isQimo() || !reachable(d)) {
            return false;
        }
        d.getSimulatedTv().subscribe(this);
        return true;
    }

    public boolean unsubscribePrivateService(String uuid) {
        for (Device d : snapshot()) {
            if (d.getUUID().equals(uuid)) {
                return d.getSimulatedTv().unsubscribe(this);
            }
        }
        return false;
    }

    public String sendMessage(String json, boolean needReply) {
        return send(json, null, 0, false);
    }

    public String sendMessage(String json, Byte keyCode, boolean needReply) {
        return send(json, keyCode, 0, false);
    }

    public String sendMessage(byte keyCode) {
        return send(null, keyCode, 0, false);
    }

    public String sendMessage(byte keyCode, int value) {
        return send(null, keyCode, value, true);
    }

    private String send(String json, Byte keyCode, int value, boolean withValue) {
        Device d = currentControlDevice;
        if (d == null || d.getSimulatedTv() == null) {
            return "Device:null";
        }
        if (!reachable(d)) {
            return "Fail Device:" + d.getUUID();
        }
        if (withValue) {
            d.getSimulatedTv().onKey(keyCode, value);
            return "success";
        }
        return d.getSimulatedTv().onMessage(json, keyCode);
    }

    private boolean reachable(Device d) {
        return d.getSimulatedTv().isOnline() && snapshot().contains(d);
    }

    void deliverNotify(String msg) {
        mWorker.execute(() -> {
            NotifyMessageListener l = mNotifyListener;
            if (l != null && mStarted) {
                l.onReceiveMessage(msg);
            }
        });
    }

    void onDeviceRenamed(SimulatedTv tv) {
        mWorker.execute(() -> {
            Device d = find(tv);
            if (d != null && mDeviceChangeListener != null) {
                mDeviceChangeListener.deviceUpdated(d);
            }
        });
    }

    private List<Device> snapshot() {
        synchronized (mDevices) {
            return new ArrayList<>(mDevices);
        }
    }

    private Device find(SimulatedTv tv) {
        for (Device d : snapshot()) {
            if (d.getSimulatedTv() == tv) {
                return d;
            }
        }
        return null;
    }

    private Device add(SimulatedTv tv) {
        Device d = new Device(tv);
        mDevices.add(d);
        Debug.i(TAG, "device added: " + tv.getName() + " (" + tv.kind + ", " + tv.ip + ")");
        if (mDeviceChangeListener != null) {
            mDeviceChangeListener.deviceAdded(d);
        }
        return d;
    }

    private void remove(Device d) {
        mDevices.remove(d);
        d.getSimulatedTv().unsubscribe(this);
        if (currentControlDevice == d) {
            currentControlDevice = null;
        }
        Debug.i(TAG, "device removed: " + d.getFriendlyName());
        if (mDeviceChangeListener != null) {
            mDeviceChangeListener.deviceRemoved(d);
        }
    }

    // ---- local file web server (loopback) ----

    public synchronized boolean StartQimoWebServer(String dir) {
        File root = new File(dir);
        if (mWebServer != null && root.equals(mWebRoot)) {
            return true;
        }
        StopQimoWebServer();
        try {
            final ServerSocket server = new ServerSocket(0, 16, InetAddress.getLoopbackAddress());
            mWebServer = server;
            mWebRoot = root;
            Thread t = new Thread(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket s = server.accept();
                        new Thread(() -> serve(s, root), "QimoWebServer.conn").start();
                    } catch (Exception e) {
                        break;
                    }
                }
            }, "QimoWebServer");
            t.setDaemon(true);
            t.start();
            return true;
        } catch (Exception e) {
            Debug.w("StartQimoWebServer failed: " + e);
            return false;
        }
    }

    private static void serve(Socket s, File root) {
        try (Socket socket = s; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            StringBuilder head = new StringBuilder();
            for (int c; head.indexOf("\r\n\r\n") < 0 && head.indexOf("\n\n") < 0 && (c = in.read()) != -1; ) {
                head.append((char) c);
            }
            String[] line = head.toString().split("\r?\n")[0].split(" ");
            String method = line[0];
            String path = line.length > 1 ? URLDecoder.decode(line[1].split("\\?")[0], "UTF-8") : "/";
            File f = new File(root, path);
            boolean ok = ("GET".equals(method) || "HEAD".equals(method)) && f.isFile()
                    && f.getCanonicalPath().startsWith(root.getCanonicalPath());
            if (!ok) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
                return;
            }
            String type = URLConnection.guessContentTypeFromName(f.getName());
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
                    + "\r\nContent-Length: " + f.length() + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            if ("GET".equals(method)) {
                try (InputStream file = new FileInputStream(f)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = file.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
            }
            out.flush();
        } catch (Exception e) {
            Debug.w("QimoWebServer: " + e);
        }
    }

    /**
     * The URL of a file inside the served directory, or null while the server is closed.
     */
    public synchronized String GetQimoFileAddress(String fileName) {
        if (mWebServer == null) {
            return null;
        }
        StringBuilder url = new StringBuilder("http://" + mWebServer.getInetAddress().getHostAddress() + ":" + mWebServer.getLocalPort());
        try {
            for (String part : fileName.split("/")) {
                if (!part.isEmpty()) {
                    url.append('/').append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
                }
            }
        } catch (Exception e) {
            return null;
        }
        return url.toString();
    }

    public synchronized boolean isQimoWebServerOpen() {
        return mWebServer != null;
    }

    public synchronized void StopQimoWebServer() {
        if (mWebServer != null) {
            try {
                mWebServer.close();
            } catch (Exception ignored) {
            }
            mWebServer = null;
            mWebRoot = null;
        }
    }
}
