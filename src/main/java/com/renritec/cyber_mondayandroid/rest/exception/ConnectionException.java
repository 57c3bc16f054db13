package com.renritec.cyber_mondayandroid.rest.exception;

/**
 * Carries an HTTP status code, or for a 301 the redirect target. The status stays -1 when built
 * from a cause or with no arguments.
 */
public final class ConnectionException extends Exception {
    // Constant
    private static final long serialVersionUID = 4658308128254827562L;

    // Variables
    private int mStatusCode = -1;
    /**
     * Assigned only by the redirection constructor.
     */
    private String mRedirectionUrl;

    /**
     * Constructor to generate {@link ConnectionException} with custom message
     *
     * @param message - Intended message.
     */
    public ConnectionException(final String message, int status_code) {
        super(message);
        mStatusCode = status_code;
    }

    /**
     * Constructor to generate {@link ConnectionException} with custom message
     *
     * @param message - Intended message.
     */
    public ConnectionException(final String message, String redirection_url) {
        super(message);
        mRedirectionUrl = redirection_url;
        // This constructor always reports 301, which matches the HTTP_MOVED_PERM branch in
        // NetworkConnection.
        mStatusCode = 301;
    }

    /**
     * Constructor to generate {@link ConnectionException} with previous {@link Throwable}
     *
     * @param cause - the cause (which is saved for later retrieval by the
     *              {@link #getCause()} method). (A {@code null} value is
     *              permitted, and indicates that the cause is nonexistent or
     *              unknown.)
     */
    public ConnectionException(final Throwable cause) {
        super(cause);
    }

    /**
     * Constructor to generate {@link ConnectionException}
     */
    public ConnectionException() {
    }
}
