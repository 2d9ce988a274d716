// Stand-in for the host app's pingback manager interface.
package org.velreren.android.pingback;

public interface IPingbackManager {
    void send(Pingback pingback);
}
