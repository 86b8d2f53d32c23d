/*
 * Implements the backup-scheduling contract entirely in memory, so the platform and tests can
 * exercise it without a provider. Schedules are stored by the machine's providerId, and backups
 * and restores by ids drawn from one shared counter. executeRestore and isBackupExpired both find
 * their backup through getBackupResult, so an unknown id fails the same way everywhere.
 * BackupScheduling's batch methods, which this class does not override, build on getBackupResult,
 * getRestoreResult and isBackupExpired. The boolean methods at the end answer the
 * IsBackupSchedulingSupported flags.
 */
package com.dalvato.backup.example;

import com.dalvato.backup.model.BackupResult;
import com.dalvato.backup.model.BackupSchedule;
import com.dalvato.backup.model.OnDemandBackupOptions;
import com.dalvato.backup.model.VirtualMachineBackupRestoreInfo;
import com.dalvato.backup.plugin.BackupScheduling;
import com.dalvato.backup.plugin.annotation.BackupConnectionMetadata;
import com.dalvato.backup.plugin.exception.BackupPluginError;
import com.dalvato.backup.plugin.exception.BackupPluginException;
import com.dalvato.backup.plugin.internal.IsBackupSchedulingSupported;
import com.dalvato.commons.model.enumerator.ConstraintKey;
import com.dalvato.commons.plugin.IConnection;
import com.dalvato.commons.plugin.enumerator.FieldConstraint;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * A backup plugin that keeps its schedules, backups and restores in memory. It does not list new
 * restore results, so IsBackupSchedulingSupported leaves that operation out.
 */
@BackupConnectionMetadata(endpoint = FieldConstraint.REQUIRED)
public class ExamplePlugin
    implements BackupScheduling<ExamplePlugin.Connection>, IsBackupSchedulingSupported {

    /**
     * Expiry is creation plus this many days in the same zone: a backup made at 10:00 on one day
     * expires at 10:00 seven days later.
     */
    private static final int RETENTION_DAYS = 7;

    /**
     * One counter serves backups and restores, so their ids never collide: a first backup gets
     * backup-1 and the restore after it restore-2. incrementAndGet keeps ids distinct under
     * concurrent calls.
     */
    private final AtomicInteger lastId = new AtomicInteger();

    /**
     * Keyed by the machine's providerId. The concurrent maps let calls from several threads share
     * one plugin instance.
     */
    private final Map<String, BackupSchedule> schedules = new ConcurrentHashMap<>();

    /**
     * Keyed by the ids executeBackup hands out. Nothing removes entries, so every backup stays
     * findable and listable.
     */
    private final Map<String, BackupResult> backups = new ConcurrentHashMap<>();

    /**
     * Keyed by the restore ids executeRestore hands out.
     */
    private final Map<String, BackupResult.RestoreResult> restores = new ConcurrentHashMap<>();

    /**
     * The connection data this plugin is given.
     */
    public static class Connection implements IConnection {
    }

    @Override
    public String getType() {
        return "EXAMPLE";
    }

    @Override
    public String getFriendlyName() {
        return "Example in-memory backups";
    }

    @Override
    public Map<ConstraintKey, String> getConstraints() {
        // Only REPLICATION is set, so REPLICATION reads "true" for this type; the manager fills in
        // any key left unset here with its default.
        return Map.of(ConstraintKey.REPLICATION, "true");
    }

    @Override
    public void applySchedule(final Connection connection, final VirtualMachineBackupRestoreInfo restore,
        final BackupSchedule schedule) {
        // ConcurrentHashMap rejects a null providerId with NullPointerException. A second call for
        // the same machine replaces the stored schedule.
        schedules.put(restore.getVirtualMachineIdentifier().getProviderId(), schedule);
    }

    @Override
    public void applyNewSchedule(final Connection connection, final VirtualMachineBackupRestoreInfo restore,
        final BackupSchedule currentSchedule, final BackupSchedule newSchedule) {
        // The current schedule is ignored; the new one simply overwrites whatever is stored for
        // the machine.
        applySchedule(connection, restore, newSchedule);
    }

    @Override
    public void removeSchedule(final Connection connection,
        final VirtualMachineBackupRestoreInfo virtualMachineBackupRestoreInfo) {
        // Removing a machine that has no schedule does nothing.
        schedules.remove(virtualMachineBackupRestoreInfo.getVirtualMachineIdentifier().getProviderId());
    }

    @Override
    public BackupResult executeBackup(final Connection connection,
        final VirtualMachineBackupRestoreInfo backupRestoreInfo, final OnDemandBackupOptions options) {
        // One timestamp feeds both dates, so expiry is exactly RETENTION_DAYS after creation.
        ZonedDateTime now = ZonedDateTime.now();
        BackupResult backup = new BackupResult();
        backup.setProviderId("backup-" + lastId.incrementAndGet());
        backup.setName(backupRestoreInfo.getVirtualMachineIdentifier().getName());
        backup.setVirtualMachineIdentifier(backupRestoreInfo.getVirtualMachineIdentifier());
        backup.setCreationDateToParse(now);
        backup.setExpirationDateToParse(now.plusDays(RETENTION_DAYS));
        backup.setStatus(BackupResult.Status.DONE);
        backup.setType("complete");
        // Boolean.TRUE.equals counts a null from isReplication as false, so options without a
        // replication value give a non-replica backup.
        backup.setReplica(Boolean.TRUE.equals(options.isReplication()));
        // Stored before returning, so later lookups and listNewBackupResults see it.
        backups.put(backup.getProviderId(), backup);
        return backup;
    }

    @Override
    public BackupResult.RestoreResult executeRestore(final Connection connection,
        final VirtualMachineBackupRestoreInfo backupRestoreInfo, final String backupId)
        throws BackupPluginException {
        // An unknown backupId throws UNHANDLED here, before a restore id is drawn, so a failed
        // restore uses up no counter value.
        BackupResult backup = getBackupResult(connection, backupId);
        BackupResult.RestoreResult restore = new BackupResult.RestoreResult();
        restore.setProviderId("restore-" + lastId.incrementAndGet());
        // The restore records the requested backup id; its name and type are copied from the
        // backup.
        restore.setBackupProviderId(backupId);
        restore.setName(backup.getName());
        restore.setDateToParse(ZonedDateTime.now());
        restore.setStatus(BackupResult.Status.DONE);
        restore.setType(backup.getType());
        restores.put(restore.getProviderId(), restore);
        return restore;
    }

    @Override
    public BackupResult getBackupResult(final Connection connection, final String id)
        throws BackupPluginException {
        return find(backups, id);
    }

    @Override
    public BackupResult.RestoreResult getRestoreResult(final Connection connection, final String id)
        throws BackupPluginException {
        return find(restores, id);
    }

    /**
     * Shared lookup for backups and restores. A missing id throws a BackupPluginException, while a
     * null id makes ConcurrentHashMap.get throw NullPointerException first.
     */
    private static <T> T find(final Map<String, T> results, final String id)
        throws BackupPluginException {
        T result = results.get(id);
        if (result == null) {
            // UNHANDLED is the error the batch methods pass over, so an unknown id in a batch
            // becomes an UNKNOWN entry instead of ending the call.
            throw new BackupPluginException(BackupPluginError.UNHANDLED, "No result " + id);
        }
        return result;
    }

    @Override
    public boolean isBackupExpired(final Connection backupSchedulingConnection, final String id)
        throws BackupPluginException {
        // True only once the expiry instant is strictly in the past. An unknown id throws from
        // getBackupResult rather than answering false.
        return getBackupResult(backupSchedulingConnection, id).getParsedExpirationDate()
            .isBefore(ZonedDateTime.now());
    }

    @Override
    public List<BackupResult> listNewBackupResults(final Connection backupSchedulingConnection,
        final Optional<ZonedDateTime> lastScanDate) {
        // With no last scan date, every stored backup is returned. Otherwise only backups created
        // strictly after that date are returned, so one created at exactly the scan date is left
        // out. Order follows the map's iteration, not creation time.
        return backups.values().stream()
            .filter(b -> lastScanDate.map(b.getParsedCreationDate()::isAfter).orElse(true))
            .collect(Collectors.toList());
    }

    @Override
    public List<BackupResult.RestoreResult> listNewRestoreResults(
        final Connection backupSchedulingConnection, final Optional<ZonedDateTime> lastScanDate)
        throws BackupPluginException {
        // Always fails. The flag listNewRestoreResults() below answers false to match, and the
        // manager leaves the operation out of its listing.
        throw new BackupPluginException(BackupPluginError.UNHANDLED, "Restores are not listed");
    }

    /**
     * Each flag answers whether the operation of the same name is supported; the manager test
     * expects every operation listed except the one whose flag is false.
     */
    @Override
    public boolean applyNewSchedule() {
        return true;
    }

    @Override
    public boolean applySchedule() {
        return true;
    }

    @Override
    public boolean checkExpiredResults() {
        return true;
    }

    @Override
    public boolean executeBackup() {
        return true;
    }

    @Override
    public boolean executeRestore() {
        return true;
    }

    @Override
    public boolean getBackupResult() {
        return true;
    }

    @Override
    public boolean getBackupResults() {
        return true;
    }

    @Override
    public boolean getRestoreResult() {
        return true;
    }

    @Override
    public boolean getRestoreResults() {
        return true;
    }

    @Override
    public boolean isBackupExpired() {
        return true;
    }

    @Override
    public boolean listNewBackupResults() {
        return true;
    }

    @Override
    public boolean listNewRestoreResults() {
        // The one false flag, matching the throwing listNewRestoreResults above.
        return false;
    }

    @Override
    public boolean removeSchedule() {
        return true;
    }

}
