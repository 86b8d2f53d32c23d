/*
 * Plugin manager specialised for backup providers. It configures the generic AbstractPluginManager
 * with the Backup, BackupScheduling, IsBackupSchedulingSupported and ContextBackupScheduling
 * classes, and keeps one process-wide instance. createInstance must run once before getInstance,
 * and BackupPluginManager's constructor is where that happens.
 */
package com.dalvato.backup.plugin;

import com.dalvato.backup.plugin.internal.Backup;
import com.dalvato.backup.plugin.internal.ContextBackupScheduling;
import com.dalvato.backup.plugin.internal.IsBackupSchedulingSupported;
import com.dalvato.commons.plugin.AbstractPluginManager;

import java.util.Set;

public class BackupSchedulingPluginManager
    extends AbstractPluginManager<BackupScheduling, IsBackupSchedulingSupported, ContextBackupScheduling> {

    private static BackupSchedulingPluginManager instance;

    /**
     * Protected, so only this package, subclasses and createInstance can construct one. A second
     * createInstance call throws IllegalStateException.
     */
    protected BackupSchedulingPluginManager(final Set<String> otherPluginTypes) {
        super(Backup.class, otherPluginTypes, BackupScheduling.class, IsBackupSchedulingSupported.class,
            ContextBackupScheduling.class);
    }

    public static synchronized void createInstance(final Set<String> otherPluginTypes) {
        if (instance != null) {
            throw new IllegalStateException("An instance of the BackupSchedulingPluginManager already exists!"
                + " Use getInstance() method instead");
        }
        instance = new BackupSchedulingPluginManager(otherPluginTypes);
    }

    public static BackupSchedulingPluginManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("BackupSchedulingPluginManager not initialized. That indicates"
                + " some problem during the PluginLoaderContextListener startup");
        }
        return instance;
    }
}
