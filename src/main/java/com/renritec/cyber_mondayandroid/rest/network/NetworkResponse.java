/*
 * Pairs a text body with a byte stream in public, mutable fields that the constructor stores as
 * given, so callers check which one is non-null.
 */
package com.renritec.cyber_mondayandroid.rest.network;

import java.io.ByteArrayInputStream;

/**
 * What NetworkConnection hands back: the body as text for a plain request, or as an in-memory
 * stream for a streaming one; the other stays null.
 */
public final class NetworkResponse {

    public String body;
    public ByteArrayInputStream stream;

    public NetworkResponse(final String body, final ByteArrayInputStream stream) {
        this.body = body;
        this.stream = stream;
    }
}
