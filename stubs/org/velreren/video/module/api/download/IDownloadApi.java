// Stand-in for the host app's download module API.
package org.velreren.video.module.api.download;

public interface IDownloadApi {
    Object getObjectFromCache(String type, String key);
}
