/*
 * Uploads an APK file to a device whose manufacturer fields match YUNOS_TAG, as a
 * multipart/form-data HTTP POST to the device's IP on the port from system property
 * "qimo.yunos.port" (default 7890). uploadApk runs on the caller's thread: it validates its input,
 * calls postFile and reports exactly one result to the listener unless the listener is null.
 * postFile streams the file in 100K chunks, updating mUploadPercent and checking mIsCanceled
 * between chunks, so another thread can poll getUploadApkPercent or call cancelUploadApk
 * meanwhile. Task fields stay set after an upload until onTaskComplete clears them.
 */
package com.velreren.plugin.qimo;

import cast.util.DlnaLog;

import android.text.TextUtils;

import com.iqiyi.android.dlna.sdk.stddmrcontroller.data.ActionResult;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.cybergarage.upnp.Device;
import org.teldetix.video.qimo.callbackresult.QimoActionStringResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

/**
 * 云OS设备安装APP
 */
public class YunosUploader {

    public static final String TAG = "YunosUploader";

    // 云OS设备的Manufacture和ManufactureURL值
    public static final String YUNOS_TAG = "www.yunos.com";

    /**
     * Codes returned through the listener; an HTTP status other than 200 is reported as 300000
     * plus the status, so a 404 arrives as 300404, which is outside this list.
     */
    public static final int ERRORCODE_APK_FILE_NOT_FOUND = 300001;
    public static final int ERRORCODE_TARGET_DEVICE_NOT_FOUND = 300002;
    public static final int ERRORCODE_TARGET_DEVICE_NOT_YUNOS = 300003;
    public static final int ERRORCODE_URL_EXCEPTION = 300004;
    public static final int ERRORCODE_CONNECT_EXCEPTION = 300005;
    public static final int ERRORCODE_APK_TO_STREAM_EXCEPTION = 300006;
    public static final int ERRORCODE_SEND_DATA_EXCEPTION = 300007;
    public static final int ERRORCODE_READ_RESPONSE_EXCEPTION = 300008;
    public static final int ERRORCODE_POST_RESULT_NULL = 300009;
    public static final int ERRORCODE_HANDLER_IS_NULL = 300010;
    public static final int ERRORCODE_IS_UPLOADING = 300011;
    public static final int ERRORCODE_USER_CANCELED = 300012;
    public static final int ERRORCODE_TASK_DONE_CANCEL = 300013;
    public static final int ERRORCODE_TASK_CHANGED_CANCEL = 300014;

    /**
     * Set by uploadApk and read through the getters while an upload runs.
     */
    private Device mCurrentDevice;
    private String mApkPath;
    private float mUploadPercent = 0f;

    /**
     * Volatile so a cancel written from another thread is seen by the send loop in postFile.
     */
    private volatile boolean mIsCanceled = false;
    private boolean mIsTaskRunning = false;

    // 指定固定缓冲区大小
    private static final int BUFFER_SIZE = 100 * 1024; // 100K

    // 上传APK
    public void uploadApk(Device targetDevice, String apkPath, IQimoResultListener listener) {
        // These fields are set before any check, so even an early return leaves mIsTaskRunning
        // true until onTaskComplete is called.
        mIsTaskRunning = true;
        mUploadPercent = 0;
        mCurrentDevice = targetDevice;
        mApkPath = apkPath;

        // With no listener nothing can be reported, so the call just logs and stops.
        if (listener == null) {
            DlnaLog.logError(TAG, "uploadApk # ", "listener is null!");
            return;
        }

        if (targetDevice == null) {
            DlnaLog.logError(TAG, "uploadApk # ", "targetDevice is null!");
            listener.onQimoResult(
                    new QimoActionStringResult(ERRORCODE_TARGET_DEVICE_NOT_FOUND, "targetDevice is null!"));
            return;
        }

        if (TextUtils.isEmpty(apkPath)) {
            DlnaLog.logError(TAG, "uploadApk # ", "apkPath is null!");
            listener.onQimoResult(
                    new QimoActionStringResult(ERRORCODE_APK_FILE_NOT_FOUND, "apkPath is null!"));
            return;
        }

        String name = targetDevice.getFriendlyName();
        String manufacture = targetDevice.getManufacture();
        String manufactureURL = targetDevice.getManufactureURL();
        String ip = targetDevice.getIpAddress();

        // Both fields must equal YUNOS_TAG exactly; calling equals on the constant means null
        // fields fail the check instead of throwing.
        if (!(YUNOS_TAG.equals(manufacture) && YUNOS_TAG.equals(manufactureURL))) {

            DlnaLog.logError(TAG, "uploadApk # ", "targetDevice is not YunOS!");
            listener
                    .onQimoResult(new QimoActionStringResult(ERRORCODE_TARGET_DEVICE_NOT_YUNOS, "targetDevice is not YunOS!"));
            return;

        } else {

            DlnaLog.logDebug(TAG, "Yunos upload apk!" + " name: " + name
                    + " manufacture: " + manufacture + " manufactureURL: " + manufactureURL
                    + " ipAddress: " + ip);

            // Port 7890 (setting "qimo.yunos.port") on the device's IP address.
            String actionUrl = "http://" + ip + ":" + System.getProperty("qimo.yunos.port", "7890") + "/";
            // Whether the file exists is checked in postFile, which reports
            // ERRORCODE_APK_FILE_NOT_FOUND.
            File apkFile = new File(apkPath);
            DlnaLog.logDebug(TAG, "STARTPOST: " + actionUrl);
            // Blocks until the whole body is sent and the response is read.
            ActionResult postResult = YunosUploader.this.postFile(actionUrl, apkFile);

            if (postResult == null) {
                DlnaLog.logError(TAG, "uploadApk # ", "postResult is null!");
                listener.onQimoResult(
                        new QimoActionStringResult(ERRORCODE_POST_RESULT_NULL, "postResult is null!"));
                return;
            }

            DlnaLog.logDebug(TAG, "ENDPOST: " + postResult.getResultString());
            // The code is 0 on HTTP 200, one of the 3000xx constants on a local failure, or 300000
            // plus the HTTP status.
            listener.onQimoResult(new QimoActionStringResult(postResult.getErrorCode(),
                    postResult.getResultString()));
        }

    }

    // 上传完成
    public void onTaskComplete() {
        // Clearing mIsCanceled here means a cancel that no send loop consumed does not abort the
        // next upload.
        mIsTaskRunning = false;
        mIsCanceled = false;
        mCurrentDevice = null;
        mApkPath = null;
        mUploadPercent = 0f;
    }


    // 取消上传
    public void cancelUploadApk() {
        // Only read between chunks of postFile's send loop; a flag set when no loop is running
        // stays set until a loop consumes it or onTaskComplete clears it.
        mIsCanceled = true;
    }

    /**
     * Ranges from 0 to 100; it is 0 before the first chunk and after onTaskComplete.
     */
    public float getUploadApkPercent() {
        return mUploadPercent;
    }

    /**
     * Returns an empty string rather than null when no device is set.
     */
    public String getCurrentUuid() {
        if (mCurrentDevice != null) {
            return mCurrentDevice.getUUID();
        }
        return "";
    }

    public String getApkPath() {
        return mApkPath;
    }

    public boolean isTaskRunning() {
        return mIsTaskRunning;
    }

    // 上传文件
    private ActionResult postFile(String actionUrl, File apkFile) {

        if (TextUtils.isEmpty(actionUrl)) {
            DlnaLog.logError(TAG, "postFile # ", ERRORCODE_URL_EXCEPTION + "actionUrl is empty!");
            return new ActionResult(ERRORCODE_URL_EXCEPTION, "actionUrl is empty!");
        }

        // Requires an existing regular file, so a directory path is rejected with the same code.
        if (apkFile == null || !apkFile.exists() || !apkFile.isFile()) {
            DlnaLog.logError(TAG, "postFile # ", ERRORCODE_APK_FILE_NOT_FOUND + "apkFile invalid!");
            return new ActionResult(ERRORCODE_APK_FILE_NOT_FOUND, "apkFile invalid!");
        }

        // A random boundary makes it unlikely that the separator occurs inside the APK bytes.
        String BOUNDARY = UUID.randomUUID().toString(); // 边界标识
        String PREFIX = "--";
        String LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data"; // 内容类型

        URL url;
        HttpURLConnection conn = null;
        DataOutputStream out = null;
        FileInputStream in = null;
        InputStream inputStream = null;

        // Each stage has its own try so a failure maps to a stage-specific error code;
        // tryCloseStreams gets whatever has been opened so far and skips the nulls.
        try {

            url = new URL(actionUrl);

        } catch (Throwable e) {

            DlnaLog.logException(TAG, "postFile # " + ERRORCODE_URL_EXCEPTION, e);
            tryCloseStreams(inputStream, conn, in, out);
            return new ActionResult(ERRORCODE_URL_EXCEPTION, e.getMessage());

        }

        try {

            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("POST");
            // Only a read timeout of 5 seconds is set, so the wait for the response is bounded but
            // connecting uses the default.
            conn.setReadTimeout(5000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";" + "boundary=" + BOUNDARY);

        } catch (Throwable e) {

            DlnaLog.logException(TAG, "postFile # " + ERRORCODE_CONNECT_EXCEPTION, e);
            tryCloseStreams(inputStream, conn, in, out);
            return new ActionResult(ERRORCODE_CONNECT_EXCEPTION, e.getMessage());

        }

        // params is empty, so sb stays empty and the write below sends zero bytes; the file is the
        // only part in the body.
        Map<String, String> params = new HashMap<String, String>();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
            sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + "\r\n");
            sb.append("Content-Type: text/plain; charset=" + "UTF-8" + LINE_END);
            sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
            sb.append(LINE_END);
            sb.append(entry.getValue());
            sb.append(LINE_END);
        }

        // For an empty file the first read returns -1, the loop never runs and the division by
        // apkLength is never reached.
        long apkLength = apkFile.length(); // apk总大小
        long apkSize = 0; // 已上传大小

        try {
            in = new FileInputStream(apkFile);
        } catch (Throwable e) {

            DlnaLog.logException(TAG, "postFile # " + ERRORCODE_APK_TO_STREAM_EXCEPTION, e);
            tryCloseStreams(inputStream, conn, in, out);
            return new ActionResult(ERRORCODE_APK_TO_STREAM_EXCEPTION, e.getMessage());
        }

        // 发送数据
        try {

            out = new DataOutputStream(conn.getOutputStream());
            // 发送 params
            out.write(sb.toString().getBytes());
            // 发送 file
            StringBuilder sb1 = new StringBuilder();
            sb1.append(PREFIX);
            sb1.append(BOUNDARY);
            sb1.append(LINE_END);
            // The form field is always "file1" and the filename is always "qiyiguo.apk", whatever
            // apkPath is.
            sb1.append("Content-Disposition: form-data; name=\"file1\"; filename=\"qiyiguo.apk\"");
            sb1.append("\r\n");

            sb1.append("Content-Type: application/octet-stream; charset=" + "UTF-8");
            sb1.append("\r\n");
            sb1.append("\r\n");
            out.write(sb1.toString().getBytes());

            byte[] buffer = new byte[BUFFER_SIZE];
            int len = 0;

            // 循环读取文件，写入到服务器中
            while ((len = in.read(buffer)) != -1) {

                // The cancel check comes before the write, so the chunk just read is dropped; the
                // flag is cleared so the cancel is consumed once.
                if (mIsCanceled) { // 取消则返回"300012"
                    mIsCanceled = false;
                    tryCloseStreams(inputStream, conn, in, out);
                    return new ActionResult(ERRORCODE_USER_CANCELED, "");
                }
                out.write(buffer, 0, len);
                apkSize += len;
                // The float cast gives fractional percents; a 250K file sent in chunks of 100K,
                // 100K and 50K yields 40, 80 and 100.
                mUploadPercent = apkSize * 100 / (float) apkLength;
                // Progress is logged at error level once per chunk.
                DlnaLog.logError(TAG, "passedBytes: " + apkSize + " totalBytes: " + apkLength
                        + " Percent:" + mUploadPercent);
            }

            // The CRLF ends the file part before the closing boundary "--" + BOUNDARY + "--".
            out.write("\r\n".getBytes());
            // 发送 end_data
            String end = PREFIX + BOUNDARY + PREFIX + LINE_END;
            out.write(end.getBytes());

            // 刷新缓冲区
            out.flush();

        } catch (Throwable e) {

            DlnaLog.logException(TAG, "postFile # " + ERRORCODE_SEND_DATA_EXCEPTION, e);
            tryCloseStreams(inputStream, conn, in, out);
            return new ActionResult(ERRORCODE_SEND_DATA_EXCEPTION, e.getMessage());
        }

        // 获取反馈
        try {

            // Reading the status completes the request and waits for the device's reply.
            int responseCode = conn.getResponseCode();
            // For statuses of 400 and above the error stream is read, which can be null and then
            // leaves json empty.
            inputStream = responseCode >= HttpURLConnection.HTTP_BAD_REQUEST
                    ? conn.getErrorStream() : conn.getInputStream();
            String line = null;
            String json = "";
            if (inputStream != null) {
                InputStreamReader isr = new InputStreamReader(inputStream);
                BufferedReader bfr = new BufferedReader(isr);
                while ((line = bfr.readLine()) != null) {
                    // Lines are joined without separators, so line breaks in the body are lost.
                    json += line;
                }
            }
            // 200 maps to 0. Any other status becomes 300000 + status; error statuses are read
            // from the error stream, and an absent error body gives empty text.
            int errorCode = responseCode == HttpURLConnection.HTTP_OK ? 0 : responseCode + 300000;
            tryCloseStreams(inputStream, conn, in, out);

            return new ActionResult(errorCode, json);

        } catch (Throwable e) {

            // Unlike the other stages, this one logs only the message and not the full exception.
            DlnaLog.logError(TAG, "postFile # ", ERRORCODE_READ_RESPONSE_EXCEPTION + e.getMessage());
            tryCloseStreams(inputStream, conn, in, out);
            return new ActionResult(ERRORCODE_READ_RESPONSE_EXCEPTION, e.getMessage());
        }
    }

    // 关闭资源
    private void tryCloseStreams(InputStream inputStream, HttpURLConnection conn, InputStream in, DataOutputStream out) {

        // The connection is disconnected first; each close then runs in its own try so one failure
        // does not stop the remaining closes.
        if (conn != null) {
            conn.disconnect();
        }

        if (out != null) {
            try {
                out.close();
            } catch (Throwable e) {
                DlnaLog.logException(TAG, "postFile # ", e);
            }
        }

        if (in != null) {
            try {
                in.close();
            } catch (Throwable e) {
                DlnaLog.logException(TAG, "postFile # ", e);
            }
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Throwable e) {
                DlnaLog.logException(TAG, "postFile # ", e);
            }
        }
    }
}
