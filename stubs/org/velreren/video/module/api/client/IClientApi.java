// Stand-in for the host app's client module API.
package org.velreren.video.module.api.client;

public interface IClientApi {
    void sendImageError(String error);
}
