// Stand-in for the host app's downloaded-video record (the stand-in host has none; only a test may hand its download module one): the video's preview sprites lie in its download folder.
package org.velreren.video.module.download.exbean;

import java.io.File;

public class DownloadObject {
    public String preImgUrl;
    public String preImgRule;
    public int preImgInterval;
    public long videoDuration;
    /** The folder the host downloaded the video and its preview sprites to. */
    public String downloadFileDir;

    /**
     * The downloaded sprite holding the given second: "preImg_N.jpg", N counted from 1, each sprite
     * holding rule's columns x rows thumbnails taken every interval seconds. Null without them.
     */
    public String getPreImgPath(int second) {
        String[] size = preImgRule == null ? new String[0] : preImgRule.trim().split("\\D+");
        if (downloadFileDir == null || size.length != 2 || size[0].isEmpty() || preImgInterval <= 0) {
            return null;
        }
        int span = preImgInterval * Integer.parseInt(size[0]) * Integer.parseInt(size[1]);
        return new File(downloadFileDir, "preImg_" + (second / span + 1) + ".jpg").getPath();
    }
}
