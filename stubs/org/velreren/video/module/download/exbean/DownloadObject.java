// Stand-in for the host app's downloaded-video record (the stand-in host has none).
package org.velreren.video.module.download.exbean;

public class DownloadObject {
    public String preImgUrl;
    public String preImgRule;
    public int preImgInterval;
    public long videoDuration;

    public String getPreImgPath(int second) {
        return null;
    }
}
