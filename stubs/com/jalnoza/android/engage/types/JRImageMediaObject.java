// Stand-in for the Jalnoza engage library's image media: an image and the link it points to.
package com.jalnoza.android.engage.types;

public final class JRImageMediaObject {
    final String src;

    public JRImageMediaObject(String src, String href) {
        this.src = src;
    }
}
