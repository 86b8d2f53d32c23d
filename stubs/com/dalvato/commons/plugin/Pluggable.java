package com.dalvato.commons.plugin;

import com.dalvato.commons.model.enumerator.ConstraintKey;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the platform's commons library, which no registry serves: what a plugin says of
 * itself.
 */
public interface Pluggable {

    String getType();

    String getFriendlyName();

    /**
     * The plugin's own constraint values; a key left out takes its default.
     */
    default Map<ConstraintKey, String> getConstraints() {
        return Collections.emptyMap();
    }

}
