// Stand-in for the host app's HTTP failure, carrying the raw status when the server answered.
package org.velreren.net.exception;

public class HttpException extends Exception {
    public static class NetworkResponse {
        public final int statusCode;

        public NetworkResponse(int statusCode) {
            this.statusCode = statusCode;
        }
    }

    private final NetworkResponse networkResponse;

    public HttpException(String message, Throwable cause, NetworkResponse networkResponse) {
        super(message, cause);
        this.networkResponse = networkResponse;
    }

    public NetworkResponse getNetworkResponse() {
        return networkResponse;
    }
}
