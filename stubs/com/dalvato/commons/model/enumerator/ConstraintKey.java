package com.dalvato.commons.model.enumerator;

/**
 * Stand-in for the platform's commons library, which no registry serves: the constraints a
 * plugin may set, each with the value it has when the plugin sets none.
 */
public enum ConstraintKey {

    /**
     * Whether the plugin keeps replicas of its backups.
     */
    REPLICATION("false");

    private final String defaultValue;

    ConstraintKey(final String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

}
