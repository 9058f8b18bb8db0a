/*
 * Stand-in for the analytics hit builder (a service that is not rebuilt): an event or a screen
 * view as a map of fields.
 */
package com.google.a.a.a;

import java.util.HashMap;
import java.util.Map;

public class z {

    private final Map<String, String> map = new HashMap<String, String>();

    /** An event hit. */
    public static z a(String category, String action, String label, Long value) {
        z builder = new z();
        builder.map.put("&t", "event");
        builder.map.put("&ec", category);
        builder.map.put("&ea", action);
        builder.map.put("&el", label);
        if (value != null) {
            builder.map.put("&ev", value.toString());
        }
        return builder;
    }

    /** A screen view hit. */
    public static z b() {
        z builder = new z();
        builder.map.put("&t", "appview");
        return builder;
    }

    public Map<String, String> a() {
        return new HashMap<String, String>(map);
    }
}
