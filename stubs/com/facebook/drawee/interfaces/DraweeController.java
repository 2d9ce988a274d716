// Stand-in for Fresco's DraweeController: tells a drawee view which image to show.
package com.facebook.drawee.interfaces;

import android.net.Uri;

public interface DraweeController {
    Uri getUri();
}
