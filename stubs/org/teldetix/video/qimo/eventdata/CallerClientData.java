// Stand-in for the host app's CallerClientData: host event telling that the caller changed.
package org.teldetix.video.qimo.eventdata;

public class CallerClientData {
}
