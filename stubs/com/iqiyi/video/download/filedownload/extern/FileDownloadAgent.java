// Stand-in for the host download module: downloads a file over HTTP to the given path on a worker, calling back as the task's config asks.
package com.iqiyi.video.download.filedownload.extern;

import android.content.Context;

import com.iqiyi.video.download.filedownload.callback.FileDownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.velreren.video.module.download.exbean.FileDownloadObject;

public class FileDownloadAgent {
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "FileDownloadAgent");
        t.setDaemon(true);
        return t;
    });
    private static final Map<FileDownloadObject, Future<?>> TASKS = new ConcurrentHashMap<>();

    public static void addFileDownloadTask(Context context, final FileDownloadObject object, final FileDownloadCallback callback) {
        final FileDownloadObject.DownloadConfig config = object.getDownloadConfig();
        Future<?> task = WORKERS.submit(() -> {
            File target = new File(object.getDownloadPath());
            File part = new File(target.getPath() + ".part");
            try {
                if (callback != null && config.needStartCallback) {
                    callback.onStart(object);
                }
                HttpURLConnection c = (HttpURLConnection) new URL(object.getDownloadUrl()).openConnection();
                c.setConnectTimeout(10000);
                c.setReadTimeout(15000);
                if (c.getResponseCode() != 200) {
                    throw new java.io.IOException("HTTP " + c.getResponseCode());
                }
                if (target.getParentFile() != null) {
                    target.getParentFile().mkdirs();
                }
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[16384];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException();
                        }
                        out.write(buf, 0, n);
                        if (callback != null && config.needDownloadingCallback) {
                            callback.onDownloading(object);
                        }
                    }
                } finally {
                    c.disconnect();
                }
                if (!part.renameTo(target)) {
                    throw new java.io.IOException("cannot move to " + target);
                }
                if (callback != null) {
                    callback.onComplete(object);
                }
            } catch (InterruptedException e) {
                part.delete();
                if (callback != null && config.needAbortCallback) {
                    callback.onAbort(object);
                }
            } catch (Exception e) {
                part.delete();
                if (callback != null && config.needErrorCallback) {
                    callback.onError(object);
                }
            } finally {
                TASKS.remove(object);
            }
        });
        TASKS.put(object, task);
        if (task.isDone()) {
            TASKS.remove(object);
        }
    }

    /** Cancels a queued or running task. */
    public static boolean deleteFileDownloadTask(FileDownloadObject object) {
        Future<?> task = object == null ? null : TASKS.remove(object);
        return task != null && task.cancel(true);
    }
}
