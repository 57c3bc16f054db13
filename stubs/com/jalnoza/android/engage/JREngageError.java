// Stand-in for the Jalnoza engage library's error: a message. The stand-in never fails, so it
// makes none.
package com.jalnoza.android.engage;

public final class JREngageError {
    private final String message;

    JREngageError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
