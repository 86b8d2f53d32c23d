/*
 * Checked failure that carries a BackupPluginError beside its message, letting batch callers
 * decide by error whether to abort, stop or skip.
 */
package com.dalvato.backup.plugin.exception;

import com.dalvato.commons.plugin.exception.ComputeException;

/**
 * A failure of a backup plugin, with its error.
 */
public class BackupPluginException extends ComputeException {

    private static final long serialVersionUID = 1L;

    private final BackupPluginError error;

    public BackupPluginException(final BackupPluginError error, final String message) {
        super(message);
        this.error = error;
    }

    public BackupPluginError getError() {
        return error;
    }

}
