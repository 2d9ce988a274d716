package app.event;

// Bus event from the cast controllers/presenters to the control panels: a type code and an optional value.
public final class DlnaMessageEvent {
    private final int type;
    private final String value;

    public DlnaMessageEvent(int type) {
        this(type, null);
    }

    public DlnaMessageEvent(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getData() {
        return value;
    }
}
