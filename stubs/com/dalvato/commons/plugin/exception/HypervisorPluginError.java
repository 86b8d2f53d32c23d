package com.dalvato.commons.plugin.exception;

/**
 * Stand-in for the platform's commons library, which no registry serves: the errors of a
 * HypervisorPluginException.
 */
public enum HypervisorPluginError {
    UNHANDLED
}
