// Stand-in for the host app's file download task.
package org.velreren.video.module.download.exbean;

public class FileDownloadObject {
    private final String url, filePath;
    private String groupName;
    private final DownloadConfig config = new DownloadConfig();

    public FileDownloadObject(String url, String fileName, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getDownloadUrl() {
        return url;
    }

    public String getDownloadPath() {
        return filePath;
    }

    public DownloadConfig getDownloadConfig() {
        return config;
    }

    public static class DownloadConfig {
        public int priority, type;
        public boolean allowedInMobile;
        public boolean needDownloadingCallback = true, needStartCallback = true, needErrorCallback = true, needAbortCallback = true;

        public void setNeedDownloadingCallback(boolean need) {
            needDownloadingCallback = need;
        }

        public void setNeedStartCallback(boolean need) {
            needStartCallback = need;
        }

        public void setNeedErrorCallback(boolean need) {
            needErrorCallback = need;
        }

        public void setNeedAbortCallback(boolean need) {
            needAbortCallback = need;
        }
    }
}
