/*
 * Pins down how getBackupResults, getRestoreResults and checkExpiredResults treat each kind of
 * failure. They run over a subclass of ExamplePlugin whose single-item calls fail or answer
 * according to the id. One real backup and one restore are made first, so their ids resolve
 * through the inherited maps, while ids such as UNHANDLED, BUG or NULL script the failure. The
 * tests show which items are dropped, which become UNKNOWN placeholders, which errors abort a
 * batch, and where an expiry scan stops.
 */
package com.dalvato.backup.plugin;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.expectThrows;

import com.dalvato.backup.example.ExamplePlugin;
import com.dalvato.backup.model.BackupResult;
import com.dalvato.backup.model.OnDemandBackupOptions;
import com.dalvato.backup.model.VirtualMachineBackupRestoreInfo;
import com.dalvato.backup.plugin.exception.BackupPluginError;
import com.dalvato.backup.plugin.exception.BackupPluginException;
import com.dalvato.commons.model.VirtualMachineIdentifier;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * The rules of BackupScheduling's batch methods, over a plugin whose ids say how it answers.
 */
public class BackupSchedulingBatchTest {

    /**
     * An error's name throws that error, "BUG" an unchecked exception and "NULL" answers null;
     * ids that start with "old" are expired.
     */
    private static final class ScriptedPlugin extends ExamplePlugin {

        /**
         * "BUG" is checked first, so it raises an unchecked exception before error names are
         * tried. An id that names a BackupPluginError, such as "TIMEOUT", throws that error. Any
         * other id, including "NULL" and real ids, comes back unchanged for the caller to act on.
         */
        private static String answer(final String id) throws BackupPluginException {
            if ("BUG".equals(id)) {
                throw new IllegalStateException(id);
            }
            for (BackupPluginError error : BackupPluginError.values()) {
                if (error.name().equals(id)) {
                    throw new BackupPluginException(error, id);
                }
            }
            return id;
        }

        @Override
        public BackupResult getBackupResult(final Connection connection, final String id)
            throws BackupPluginException {
            // "NULL" passes answer and then yields null. Other ids reach ExamplePlugin's lookup,
            // which throws UNHANDLED for ids it never issued, such as "old-1" or a restore id.
            return "NULL".equals(answer(id)) ? null : super.getBackupResult(connection, id);
        }

        @Override
        public BackupResult.RestoreResult getRestoreResult(final Connection connection, final String id)
            throws BackupPluginException {
            return "NULL".equals(answer(id)) ? null : super.getRestoreResult(connection, id);
        }

        @Override
        public boolean isBackupExpired(final Connection connection, final String id)
            throws BackupPluginException {
            // The stored backups are never consulted, so expiry depends only on the id: "old-1" is
            // expired and "fresh" is not, while error names still throw.
            return answer(id).startsWith("old");
        }
    }

    /**
     * One plugin and one connection serve every test, so the backup and restore made in
     * backUpAndRestore are visible to all of them.
     */
    private final ScriptedPlugin plugin = new ScriptedPlugin();

    private final ExamplePlugin.Connection connection = new ExamplePlugin.Connection();

    private String backupId;

    private String restoreId;

    /**
     * LinkedHashSet keeps ids in the order given. The tests rely on that when they compare result
     * lists and when TIMEOUT stops a scan part-way.
     */
    private static Set<String> ids(final String... ids) {
        return new LinkedHashSet<>(List.of(ids));
    }

    @BeforeClass
    public void backUpAndRestore() throws BackupPluginException {
        VirtualMachineBackupRestoreInfo info = new VirtualMachineBackupRestoreInfo();
        info.setVirtualMachineIdentifier(new VirtualMachineIdentifier());
        // On a fresh plugin the shared counter gives backup-1 and then restore-2. The restore must
        // come second because it looks its backup up. The identifier has no name or providerId,
        // which neither call needs.
        backupId = plugin.executeBackup(connection, info, new OnDemandBackupOptions()).getProviderId();
        restoreId = plugin.executeRestore(connection, info, backupId).getProviderId();
    }

    @Test
    public void fetchDropsNullAndMarksOtherFailuresUnknown() throws BackupPluginException {
        // backupId resolves to its DONE result and the null from "NULL" is dropped. UNHANDLED,
        // TIMEOUT and the unchecked BUG each become a placeholder holding the id, status UNKNOWN
        // and no dates. Four results therefore come back for five ids, in input order, and TIMEOUT
        // does not stop this fetch.
        List<BackupResult> backups =
            plugin.getBackupResults(connection, ids(backupId, "NULL", "UNHANDLED", "TIMEOUT", "BUG"));
        assertEquals(backups.stream().map(b -> b.getProviderId() + " " + b.getStatus())
            .collect(Collectors.toList()), List.of(backupId + " DONE", "UNHANDLED UNKNOWN",
                "TIMEOUT UNKNOWN", "BUG UNKNOWN"));
        assertNull(backups.get(1).getParsedCreationDate());
        assertNull(backups.get(1).getParsedExpirationDate());

        // Restores follow the same rules, with restoreId resolved through the restore map.
        List<BackupResult.RestoreResult> restores =
            plugin.getRestoreResults(connection, ids(restoreId, "NULL", "UNHANDLED", "BUG"));
        assertEquals(restores.stream().map(r -> r.getProviderId() + " " + r.getStatus())
            .collect(Collectors.toList()), List.of(restoreId + " DONE", "UNHANDLED UNKNOWN",
                "BUG UNKNOWN"));
        assertNull(restores.get(1).getParsedDate());
    }

    @Test
    public void configurationAndConnectionErrorsAbortEveryBatch() {
        // Each error id sits last, after ids that would succeed or be skipped. All three batch
        // methods still throw that same error rather than return what they gathered before it.
        for (BackupPluginError error : List.of(BackupPluginError.CONFIG, BackupPluginError.CONFIGURATION,
            BackupPluginError.CONNECTION, BackupPluginError.CONNECT)) {
            Set<String> ids = ids(backupId, restoreId, "old-1", error.name());
            assertEquals(expectThrows(BackupPluginException.class,
                () -> plugin.getBackupResults(connection, ids)).getError(), error);
            assertEquals(expectThrows(BackupPluginException.class,
                () -> plugin.getRestoreResults(connection, ids)).getError(), error);
            assertEquals(expectThrows(BackupPluginException.class,
                () -> plugin.checkExpiredResults(connection, ids)).getError(), error);
        }
    }

    @Test
    public void expiryScanLeavesFailuresOutAndEndsAtTimeout() throws BackupPluginException {
        // Trace: old-1 is expired, UNHANDLED and BUG are left out, fresh is not expired and old-2
        // is expired. TIMEOUT then ends the scan without an error, so old-3 is never checked and
        // the answer is {old-1, old-2}.
        assertEquals(plugin.checkExpiredResults(connection,
            ids("old-1", "UNHANDLED", "BUG", "fresh", "old-2", "TIMEOUT", "old-3")), Set.of("old-1", "old-2"));
    }

}
