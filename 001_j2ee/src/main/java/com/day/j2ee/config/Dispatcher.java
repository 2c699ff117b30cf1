/*
 * Fixed set of named dispatcher kinds, each carrying one bit, plus a bitmask Set for combining
 * them. valueOf maps the exact, case-sensitive name to its constant. Set records membership by
 * OR-ing the bits and tests it by AND-ing them.
 */
package com.day.j2ee.config;

import java.util.HashMap;
import java.util.Map;

public class Dispatcher {

    public static final Dispatcher FORWARD = new Dispatcher("FORWARD", 1);
    public static final Dispatcher INCLUDE = new Dispatcher("INCLUDE", 1 << 1);
    public static final Dispatcher REQUEST = new Dispatcher("REQUEST", 1 << 2);
    public static final Dispatcher ERROR = new Dispatcher("ERROR", 1 << 3);
    /**
     * ~0 sets every bit, so ALL overlaps any kind: a Set holding ALL contains FORWARD, and a Set
     * holding only FORWARD also reports that it contains ALL.
     */
    public static final Dispatcher ALL = new Dispatcher("*", ~0);

    private static final Map VALUES = new HashMap();

    static {
        VALUES.put(FORWARD.name, FORWARD);
        VALUES.put(INCLUDE.name, INCLUDE);
        VALUES.put(REQUEST.name, REQUEST);
        VALUES.put(ERROR.name, ERROR);
        VALUES.put(ALL.name, ALL);
    }

    private final String name;
    final int value;

    private Dispatcher(String name, int value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the name, as read by {@link #valueOf(String)}.
     */
    public String toString() {
        return name;
    }

    public static Dispatcher valueOf(String s) throws IllegalArgumentException {
        Dispatcher value = (Dispatcher) VALUES.get(s);
        // An unknown name such as lowercase forward, or null, finds no entry and throws.
        if (value == null) {
            String msg = "Unknown dispatcher value: " + s;
            throw new IllegalArgumentException(msg);
        }
        return value;
    }

    public static class Set {

        private int value;

        public void add(Dispatcher dispatcher) {
            value |= dispatcher.value;
        }

        public boolean contains(Dispatcher dispatcher) {
            return (value & dispatcher.value) != 0;
        }
    }
}
