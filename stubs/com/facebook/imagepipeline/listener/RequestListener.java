// Stand-in for Fresco's RequestListener: a listener type the pipeline config holds.
package com.facebook.imagepipeline.listener;

public interface RequestListener {
}
