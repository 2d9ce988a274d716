// Stand-in for the host app's HTTP cache: only the response metadata entry is used.
package org.velreren.net.cache;

import java.util.Map;

public interface Cache {
    class Entry {
        public Map<String, String> responseHeaders;
    }
}
