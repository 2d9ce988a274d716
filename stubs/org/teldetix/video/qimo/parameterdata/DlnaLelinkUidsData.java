// Stand-in for the host app's DlnaLelinkUidsData: uids of cloud devices to delete.
package org.teldetix.video.qimo.parameterdata;

import android.os.Parcel;

import java.util.List;

public class DlnaLelinkUidsData extends QimoParcelable {
    public static final Creator<DlnaLelinkUidsData> CREATOR = new Creator<DlnaLelinkUidsData>() {
        public DlnaLelinkUidsData createFromParcel(Parcel in) {
            return new DlnaLelinkUidsData(in);
        }

        public DlnaLelinkUidsData[] newArray(int size) {
            return new DlnaLelinkUidsData[size];
        }
    };

    private List<String> uids;

    DlnaLelinkUidsData(Parcel in) {
        uids = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(uids);
    }
}
