// Stand-in for the host app's global pingback parameters: read from the registered delegate at send time.
package org.velreren.android.pingback.params;

import org.velreren.android.pingback.context.AbsParameterDelegate;

import java.util.Map;

public class GlobalParameterAppender {
    private static final GlobalParameterAppender INSTANCE = new GlobalParameterAppender();
    private volatile AbsParameterDelegate delegate;

    public static GlobalParameterAppender getInstance() {
        return INSTANCE;
    }

    public void setDelegate(AbsParameterDelegate delegate) {
        this.delegate = delegate;
    }

    public void appendTo(Map<String, String> params) {
        AbsParameterDelegate d = delegate;
        if (d == null) return;
        String[][] kv = {{"hu", d.hu()}, {"u", d.u()}, {"p1", d.p1()}, {"pu", d.pu()}, {"dfp", d.dfp()}, {"mod", d.mod()}, {"mkey", d.mkey()}};
        for (String[] e : kv) params.put(e[0], e[1] == null ? "" : e[1]);
    }
}
