// Stand-in for the Jalnoza engage library's token-URL response headers: only the type, as the
// stand-in calls no token URL.
package com.jalnoza.android.engage.net.async;

public final class HttpResponseHeaders {
    private HttpResponseHeaders() {
    }
}
