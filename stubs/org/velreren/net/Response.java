// Stand-in for the host app's synchronous HTTP response: parsed body and response headers.
package org.velreren.net;

import org.velreren.net.cache.Cache;
import org.velreren.net.exception.HttpException;

public class Response<T> {
    public final T result;
    public final Cache.Entry cacheEntry;
    public final HttpException error;

    Response(T result, Cache.Entry cacheEntry, HttpException error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }
}
