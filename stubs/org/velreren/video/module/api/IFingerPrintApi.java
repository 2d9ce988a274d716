// Stand-in for the host app's fingerprint module API.
package org.velreren.video.module.api;

public interface IFingerPrintApi {
    String getCachedDfp();
}
