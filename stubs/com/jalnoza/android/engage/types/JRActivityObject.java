// Stand-in for the Jalnoza engage library's activity object: what a user shares. URLs are not
// shortened: the callback gets the URL unchanged.
package com.jalnoza.android.engage.types;

public final class JRActivityObject {
    private final String action;
    private final String url;
    private String userGeneratedContent;
    private String title;
    private String description;
    private JRImageMediaObject media;

    public JRActivityObject(String action, String url) {
        this.action = action;
        this.url = url;
    }

    public void setUserGeneratedContent(String userGeneratedContent) {
        this.userGeneratedContent = userGeneratedContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMedia(JRImageMediaObject media) {
        this.media = media;
    }

    public void shortenUrls(ShortenedUrlCallback callback) {
        callback.setShortenedUrl(url);
    }

    /** The text a publishing dialog shows: the user's text (else the action), title,
     * description, link and image, one a line. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(userGeneratedContent != null ? userGeneratedContent : action);
        for (String line : new String[] {title, description, url, media != null ? media.src : null}) {
            if (line != null && line.length() > 0) {
                text.append('\n').append(line);
            }
        }
        return text.toString();
    }

    public interface ShortenedUrlCallback {
        void setShortenedUrl(String shortenedUrl);
    }
}
