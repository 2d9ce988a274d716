package cast.module.core.event;

// Bus event showing ("true") or hiding the audio-track panel (type 1).
public final class TrackSelectEvent {
    private final int type;
    private final String value;

    public TrackSelectEvent(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return value;
    }
}
