// Stand-in for the Jalnoza engage library's session: exists once JREngage.initInstance ran.
package com.jalnoza.android.engage.session;

public final class JRSession {
    private static JRSession instance;

    private JRSession() {
    }

    /** The session, or null before JREngage.initInstance. */
    public static JRSession getInstance() {
        return instance;
    }

    /** Called by JREngage.initInstance. */
    public static JRSession initInstance() {
        if (instance == null) {
            instance = new JRSession();
        }
        return instance;
    }
}
