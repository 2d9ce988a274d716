// Stand-in for the host app's CastVideoState: snapshot of the renderer's playback state.
package org.teldetix.video.qimo.businessdata;

import android.os.Parcel;
import android.os.Parcelable;

public class CastVideoState implements Parcelable {
    public static final Creator<CastVideoState> CREATOR = new Creator<CastVideoState>() {
        public CastVideoState createFromParcel(Parcel in) {
            return new CastVideoState(in.readString(), in.readString(), in.readInt(), in.readLong(), in.readString());
        }

        public CastVideoState[] newArray(int size) {
            return new CastVideoState[size];
        }
    };

    public String path;
    public String title;
    public int state;
    public long duration;
    public String rate;

    public CastVideoState(String path, String title, int state, long duration, String rate) {
        this.path = path;
        this.title = title;
        this.state = state;
        this.duration = duration;
        this.rate = rate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(title);
        dest.writeInt(state);
        dest.writeLong(duration);
        dest.writeString(rate);
    }

    @Override
    public String toString() {
        return "CastVideoState[path=" + path + ", title=" + title + ", state=" + state + ", duration=" + duration
                + ", rate=" + rate + "]";
    }
}
