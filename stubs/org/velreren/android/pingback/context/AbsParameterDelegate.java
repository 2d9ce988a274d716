// Stand-in for the host app's pingback common-parameter supplier.
package org.velreren.android.pingback.context;

public abstract class AbsParameterDelegate {
    public abstract String hu();

    public abstract String u();

    public abstract String p1();

    public abstract String pu();

    public abstract String dfp();

    public abstract String mod();

    public abstract String mkey();
}
