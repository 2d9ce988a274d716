// Stand-in for Fresco's RequestLoggingListener: a request listener the pipeline config holds.
package com.facebook.imagepipeline.listener;

public class RequestLoggingListener implements RequestListener {
}
