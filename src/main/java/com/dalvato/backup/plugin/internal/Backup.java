/*
 * Declares the backup scheduling contract bound to the generic connection type.
 */
package com.dalvato.backup.plugin.internal;

import com.dalvato.backup.plugin.BackupScheduling;
import com.dalvato.commons.plugin.IConnection;

public interface Backup extends BackupScheduling<IConnection> {}
