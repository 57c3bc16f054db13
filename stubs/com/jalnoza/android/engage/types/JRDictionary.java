// Stand-in for the Jalnoza engage library's dictionary: a HashMap of strings and nested
// dictionaries.
package com.jalnoza.android.engage.types;

import java.util.HashMap;

public final class JRDictionary extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    /** The nested dictionary under key, or null. */
    public JRDictionary getAsDictionary(String key) {
        Object value = get(key);
        return value instanceof JRDictionary ? (JRDictionary) value : null;
    }

    /** The value under key as a string, or null. */
    public String getAsString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }
}
