package dlan.cast.core.event;

// Bus event asking the panel manager to show (result true) or hide a panel given by the type code.
public final class PlayControlEvent {
    private final int type;
    private final boolean result;

    public PlayControlEvent(int type, boolean result) {
        this.type = type;
        this.result = result;
    }

    public int getType() {
        return type;
    }

    public boolean getResult() {
        return result;
    }
}
