/*
 * Pairs an id, a URL and a preview image, set once in the constructor and exposed only through
 * getters, with no setters.
 */
package app.cast.dlan.model;

import org.teldetix.video.mode.PreviewImage;

public class PreviewInfo {

    private PreviewImage previewImage;

    private String url;

    private String id;


    public PreviewInfo(String id, String url, PreviewImage previewImage) {
        this.id = id ;
        this.url = url;
        this.previewImage = previewImage ;
    }

    public String getId() {
        return id ;
    }

    public PreviewImage getPreviewImage() {
        return previewImage ;
    }

    public String getUrl() {
        return url ;
    }

}
