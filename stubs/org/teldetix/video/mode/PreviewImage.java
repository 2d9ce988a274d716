// Stand-in for the host app's PreviewImage: seek-bar preview sprites (h_size x t_size thumbnails each).
package org.teldetix.video.mode;

import java.io.File;

public class PreviewImage {
    public String pre_img_url;
    public int h_size = 10;
    public int t_size = 10;
    public int mInterval;
    public int indexSize;
    public String mBasePath;
    public String mBaseName;
    private int mDuration;

    public PreviewImage preImgUrl(String url) {
        pre_img_url = url;
        mBaseName = "pre_" + Integer.toHexString(url == null ? 0 : url.hashCode());
        return this;
    }

    // rule: columns and rows of a sprite, e.g. "10x10"; anything else keeps the current size.
    public PreviewImage rule(String rule) {
        String[] parts = rule == null ? new String[0] : rule.trim().split("\\D+");
        if (parts.length == 2 && !parts[0].isEmpty()) {
            h_size = Integer.parseInt(parts[0]);
            t_size = Integer.parseInt(parts[1]);
        }
        return this;
    }

    public PreviewImage interval(int seconds) {
        mInterval = seconds;
        return this;
    }

    public PreviewImage duration(int seconds) {
        mDuration = seconds;
        return this;
    }

    public PreviewImage initIndexSize() {
        int span = spriteSeconds();
        indexSize = span <= 0 ? 0 : (mDuration + span - 1) / span;
        return this;
    }

    public void basePath(String dir) {
        mBasePath = dir;
    }

    private int spriteSeconds() {
        return mInterval * h_size * t_size;
    }

    // 1-based index of the sprite holding the given second.
    public int getIndex(int second) {
        int span = spriteSeconds();
        return span <= 0 ? 1 : second / span + 1;
    }

    // Index of the thumbnail for the given second inside its sprite.
    public int getSmallIndex(int second) {
        return mInterval <= 0 ? 0 : (second / mInterval) % (h_size * t_size);
    }

    public int getSmallXIndexBySmallIndex(int smallIndex) {
        return smallIndex % h_size;
    }

    public int getSmallYIndexBySmallIndex(int smallIndex) {
        return smallIndex / h_size;
    }

    // Sprite i of "<url>.jpg" is "<url>_i.jpg".
    public String getImageUrl(int index) {
        int dot = pre_img_url.lastIndexOf('.');
        return dot > pre_img_url.lastIndexOf('/') ? pre_img_url.substring(0, dot) + "_" + index + pre_img_url.substring(dot)
                : pre_img_url + "_" + index;
    }

    public String getSaveImgName(int index) {
        return mBaseName + "_" + index + ".jpg";
    }

    public String getSaveImgPath(int index) {
        return mBasePath + mBaseName + File.separator + getSaveImgName(index);
    }

    public boolean imageExists(int second) {
        return new File(getSaveImgPath(getIndex(second))).exists();
    }
}
