package dlan.cast.core.event;

// Bus event showing ("true") or hiding the speed panel (type 1).
public final class SpeedPanelUiChangedEvent {
    private final int type;
    private final String value;

    public SpeedPanelUiChangedEvent(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
