/*
 * Fallback order of bitrate codes that parseStreams tries when no stream matches the requested
 * resolution: 4, 2, 1, 5, 10.
 */
package app.dlna.url;

import java.util.ArrayList;

class ResolutionPriorityList extends ArrayList<Integer> {

    final LiveUrlProvider owner;

    ResolutionPriorityList(LiveUrlProvider provider) {
        owner = provider;
        this.add(4);
        this.add(2);
        this.add(1);
        this.add(5);
        this.add(10);
    }
}
