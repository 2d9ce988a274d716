package cast.dlna.plugin.event;

// Bus event showing ("true") or hiding the multi-view panel (type 1).
public final class PanelUiChangedEvent {
    private final int type;
    private final String value;

    public PanelUiChangedEvent(int type, String value) {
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
