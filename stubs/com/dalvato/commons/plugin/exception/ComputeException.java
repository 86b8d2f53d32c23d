package com.dalvato.commons.plugin.exception;

/**
 * Stand-in for the platform's commons library, which no registry serves: a failure of a plugin
 * or of the managers that load them.
 */
public class ComputeException extends Exception {

    private static final long serialVersionUID = 1L;

    public ComputeException(final String message) {
        super(message);
    }

    public ComputeException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
