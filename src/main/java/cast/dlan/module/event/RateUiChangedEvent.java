package cast.dlan.module.event;

// Bus event showing ("true") or hiding the rate panel (type 1).
public final class RateUiChangedEvent {
    private final int type;
    private final String value;

    public RateUiChangedEvent(int type, String value) {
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
