package com.dalvato.backup.plugin.exception;

/**
 * What went wrong in a backup plugin. BackupScheduling's batch methods abort on the configuration
 * and connection errors, end an expiry scan on TIMEOUT, and pass over UNHANDLED.
 */
public enum BackupPluginError {
    CONFIG, CONFIGURATION, CONNECTION, CONNECT, TIMEOUT, UNHANDLED
}
