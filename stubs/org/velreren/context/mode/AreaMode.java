// Stand-in for the host app's region/language mode.
package org.velreren.context.mode;

public class AreaMode {
    private final boolean taiwan;
    private final boolean traditional;

    public AreaMode(boolean taiwan, boolean traditional) {
        this.taiwan = taiwan;
        this.traditional = traditional;
    }

    public boolean isTaiwanMode() {
        return taiwan;
    }

    public boolean isTraditional() {
        return traditional;
    }
}
