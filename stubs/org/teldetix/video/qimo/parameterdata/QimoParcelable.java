// Stand-in for the host app's QimoParcelable: base of the Parcelable payloads in plug-in bundles.
package org.teldetix.video.qimo.parameterdata;

import android.os.Parcelable;

public abstract class QimoParcelable implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
