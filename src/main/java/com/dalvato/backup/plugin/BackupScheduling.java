/*
 * Contract that a backup provider plugin implements, with each call taking a provider-specific
 * connection type C. It covers scheduling, on-demand backup and restore, single-result lookups,
 * and listing results newer than a last scan date. The three default methods build batch
 * operations on the single lookups, looping over a set of ids and deciding for each error whether
 * to abort, record a placeholder or skip the id. Errors of kind CONFIG, CONFIGURATION, CONNECTION
 * or CONNECT are rethrown in all three, which ends the batch.
 */
package com.dalvato.backup.plugin;

import com.dalvato.backup.model.BackupResult;
import com.dalvato.backup.model.BackupSchedule;
import com.dalvato.backup.model.OnDemandBackupOptions;
import com.dalvato.backup.model.VirtualMachineBackupRestoreInfo;
import com.dalvato.backup.plugin.exception.BackupPluginException;
import com.dalvato.commons.plugin.IConnection;
import com.dalvato.commons.plugin.Pluggable;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interfaces which describes contract with backup provider.
 *
 */
public interface BackupScheduling<C extends IConnection> extends Pluggable {

    /**
     * As an interface field it is implicitly public, static and final. It is shared by the default
     * methods below and visible to implementations.
     */
    static Logger logger = LoggerFactory.getLogger(BackupScheduling.class);

    void applySchedule(C connection, VirtualMachineBackupRestoreInfo restore, BackupSchedule schedule) throws BackupPluginException;

    void applyNewSchedule(C connection, VirtualMachineBackupRestoreInfo restore, BackupSchedule currentSchedule, BackupSchedule newSchedule) throws BackupPluginException;

    void removeSchedule(C connection, VirtualMachineBackupRestoreInfo virtualMachineBackupRestoreInfo) throws BackupPluginException;

    BackupResult.RestoreResult executeRestore(C connection, VirtualMachineBackupRestoreInfo backupRestoreInfo, String backupId) throws BackupPluginException;

    BackupResult executeBackup(C connection, VirtualMachineBackupRestoreInfo backupRestoreInfo, OnDemandBackupOptions options) throws BackupPluginException;

    BackupResult getBackupResult(C connection, String id) throws BackupPluginException;

    BackupResult.RestoreResult getRestoreResult(C connection, String id) throws BackupPluginException;

    boolean isBackupExpired(C backupSchedulingConnection, String id) throws BackupPluginException;

    /**
     * lastScanDate is passed through as given; the implementation decides how an empty value is
     * handled.
     */
    List<BackupResult> listNewBackupResults(C backupSchedulingConnection, Optional<ZonedDateTime> lastScanDate) throws BackupPluginException;

    List<BackupResult.RestoreResult> listNewRestoreResults(C backupSchedulingConnection, Optional<ZonedDateTime> lastScanDate) throws BackupPluginException;

    /**
     * Iteration follows the set's own order. A null result is dropped silently, and a failure for
     * one id yields a placeholder holding only providerId and UNKNOWN status. The returned list
     * can therefore be shorter than ids, with at most one entry per id.
     */
    default List<BackupResult> getBackupResults(final C connection, final Set<String> ids)
        throws BackupPluginException {
        List<BackupResult> results = new ArrayList<>();
        for (String id : ids) {
            try {
                BackupResult result = getBackupResult(connection, id);
                if (result != null) {
                    results.add(result);
                }
            } catch (BackupPluginException bpe) {
                // A configuration or connection error propagates and discards the results gathered
                // so far. Every other error kind falls to the default branch.
                switch (bpe.getError()) {
                    case CONFIG:
                    case CONFIGURATION:
                    case CONNECTION:
                    case CONNECT:
                        throw bpe;
                    default:
                        logger.warn("Error occurred while retrieving backup " + id, bpe);
                        BackupResult unknown = new BackupResult();
                        unknown.setProviderId(id);
                        unknown.setStatus(BackupResult.Status.UNKNOWN);
                        results.add(unknown);
                }
            } catch (Throwable t) {
                logger.warn("Error occurred while retrieving backup " + id, t);
                BackupResult unknown = new BackupResult();
                unknown.setProviderId(id);
                unknown.setStatus(BackupResult.Status.UNKNOWN);
                results.add(unknown);
            }
        }
        return results;
    }

    /**
     * Mirrors getBackupResults for restores: the same abort rule for configuration and connection
     * errors, and the same UNKNOWN placeholder otherwise.
     */
    default List<BackupResult.RestoreResult> getRestoreResults(final C connection,
        final Set<String> ids) throws BackupPluginException {
        List<BackupResult.RestoreResult> results = new ArrayList<>();
        for (String id : ids) {
            try {
                BackupResult.RestoreResult result = getRestoreResult(connection, id);
                if (result != null) {
                    results.add(result);
                }
            } catch (BackupPluginException bpe) {
                switch (bpe.getError()) {
                    case CONFIG:
                    case CONFIGURATION:
                    case CONNECTION:
                    case CONNECT:
                        throw bpe;
                    default:
                        logger.warn("Error occurred while retrieving restore " + id, bpe);
                        BackupResult.RestoreResult unknown = new BackupResult.RestoreResult();
                        unknown.setProviderId(id);
                        unknown.setStatus(BackupResult.Status.UNKNOWN);
                        results.add(unknown);
                }
            } catch (Throwable t) {
                logger.warn("Error occurred while retrieving restore " + id, t);
                BackupResult.RestoreResult unknown = new BackupResult.RestoreResult();
                unknown.setProviderId(id);
                unknown.setStatus(BackupResult.Status.UNKNOWN);
                results.add(unknown);
            }
        }
        return results;
    }

    /**
     * Returns the ids reported as expired. An id whose check fails with a non-fatal error is left
     * out rather than counted as expired.
     */
    default Set<String> checkExpiredResults(final C connection, final Set<String> ids)
        throws BackupPluginException {
        Set<String> expiredResults = new HashSet<>();
        for (String id : ids) {
            try {
                if (isBackupExpired(connection, id)) {
                    expiredResults.add(id);
                }
            } catch (BackupPluginException bpe) {
                switch (bpe.getError()) {
                    case CONFIG:
                    case CONFIGURATION:
                    case CONNECTION:
                    case CONNECT:
                        throw bpe;
                    // A timeout ends the scan early and returns the ids found so far. For example,
                    // with ids a, b, c visited in that order, a expired and a timeout on b, the
                    // result is {a} and c is never checked.
                    case TIMEOUT:
                        logger.warn("Timeout occurred while checking expired result " + id, bpe);
                        return expiredResults;
                    default:
                        logger.warn("Error occurred while checking expired result " + id, bpe);
                }
            } catch (Throwable t) {
                logger.warn("Error occurred while checking expired result " + id, t);
            }
        }
        return expiredResults;
    }

}
