package com.dalvato.commons.plugin.exception;

/**
 * Stand-in for the platform's commons library, which no registry serves: a plugin failure with
 * its error.
 */
public class HypervisorPluginException extends ComputeException {

    private static final long serialVersionUID = 1L;

    private final HypervisorPluginError error;

    public HypervisorPluginException(final HypervisorPluginError error, final String message) {
        super(message);
        this.error = error;
    }

    public HypervisorPluginError getError() {
        return error;
    }

}
