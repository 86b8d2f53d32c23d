package org.fuin.srcgen4javassist;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for srcgen4javassist, which no registry serves: the classes SgClass.create has read,
 * by full name.
 */
public class SgClassPool {

    private final Map<String, SgClass> classes = new HashMap<>();

    SgClass get(final String name) {
        return classes.get(name);
    }

    void add(final SgClass sgClass) {
        classes.put(sgClass.getName(), sgClass);
    }

}
