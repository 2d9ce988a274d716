package cast.dlan.module.event;

// Bus event for the device-list panel: a type code, an optional info text and network type.
public final class PanelEvent {
    private final int type;
    private final String info;
    private final int networkType;

    public PanelEvent(int type) {
        this(type, null, 0);
    }

    public PanelEvent(int type, String info) {
        this(type, info, 0);
    }

    public PanelEvent(int type, String info, int networkType) {
        this.type = type;
        this.info = info;
        this.networkType = networkType;
    }

    public int getType() {
        return type;
    }

    public String getInfo() {
        return info;
    }

    public int getNetworkType() {
        return networkType;
    }
}
