package com.dalvato.commons.plugin.enumerator;

/**
 * Stand-in for the platform's commons library, which no registry serves: whether a connection
 * field applies, and whether it must be given.
 */
public enum FieldConstraint {
    NO_APPLICABLE, OPTIONAL, REQUIRED
}
