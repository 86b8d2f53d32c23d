/*
 * Drives each loaded backup plugin the way the platform would, printing what it sees. main creates
 * the manager once and visits its types in sorted order. For each type it prints the name,
 * constraints, operations and connection annotation, then builds a fresh connection. It then calls
 * the plugin in a fixed sequence: applySchedule, executeBackup, then getBackupResults and
 * checkExpiredResults on the new backup's id plus an id no plugin issued. json turns each model
 * object into printable text.
 */
package com.dalvato.backup.example;

import com.dalvato.backup.model.BackupResult;
import com.dalvato.backup.model.BackupSchedule;
import com.dalvato.backup.model.OnDemandBackupOptions;
import com.dalvato.backup.model.VirtualMachineBackupRestoreInfo;
import com.dalvato.backup.plugin.BackupPluginManager;
import com.dalvato.backup.plugin.BackupScheduling;
import com.dalvato.backup.plugin.annotation.BackupConnectionMetadata;
import com.dalvato.commons.model.VirtualMachineIdentifier;
import com.dalvato.commons.plugin.IConnection;
import com.dalvato.commons.util.JSONUtils;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Does the platform's part: loads the backup plugins on the class path, then for each one shows
 * what it offers, applies a schedule, runs an on-demand backup and fetches the results.
 */
public class BackupExample {

    public static void main(final String[] args) throws Exception {
        // createInstance must come before getInstance and may run only once per JVM, since a
        // second call throws IllegalStateException. The empty set names no types taken by other
        // plugin families, so none are excluded.
        BackupPluginManager.createInstance(Collections.emptySet());
        BackupPluginManager manager = BackupPluginManager.getInstance();
        // Copied into a TreeSet so types are visited in alphabetical order, whatever order the
        // returned set iterates in.
        for (String type : new TreeSet<>(manager.getSupportedTypes())) {
            System.out.println("Plugin " + type + ": " + manager.getFriendlyName(type).orElse(""));
            System.out.println("  constraints: " + manager.getConstraints(type));
            System.out.println("  operations: " + manager.operations(type));
            // The class literal is raw, so the Optional it yields carries no connection type and
            // the cast to BackupScheduling<IConnection> is unchecked.
            @SuppressWarnings("unchecked")
            BackupScheduling<IConnection> plugin =
                manager.getInterface(type, BackupScheduling.class).get();
            // Read from the plugin's runtime class; a plugin without the annotation gives null and
            // its line is skipped.
            BackupConnectionMetadata metadata =
                plugin.getClass().getAnnotation(BackupConnectionMetadata.class);
            if (metadata != null) {
                System.out.println("  connection metadata: endpoint " + metadata.endpoint()
                    + ", credentials " + metadata.credentials());
            }
            // Each call makes a new object of the connection class the plugin names as its type
            // argument; for EXAMPLE that is ExamplePlugin.Connection.
            IConnection connection = manager.createConnection(type, BackupScheduling.class);
            System.out.println("  connection: " + connection.getClass().getName());

            VirtualMachineBackupRestoreInfo info = new VirtualMachineBackupRestoreInfo();
            info.setVirtualMachineIdentifier(new VirtualMachineIdentifier());
            info.getVirtualMachineIdentifier().setName("web-1");
            info.getVirtualMachineIdentifier().setProviderId("vm-101");
            BackupSchedule.BackupConfiguration configuration = new BackupSchedule.BackupConfiguration();
            configuration.setType(BackupSchedule.Type.COMPLETE);
            configuration.setSubtype(BackupSchedule.Subtype.HOURLY);
            // The value stays text; together with HOURLY and Monday its meaning is left to the
            // plugin, and ExamplePlugin only stores the schedule.
            configuration.setValue("5");
            configuration.setDays(List.of(DayOfWeek.MONDAY));
            BackupSchedule.BackupPolicy policy = new BackupSchedule.BackupPolicy();
            policy.setCode("hourly");
            // A new policy starts with an empty list, so configurations can be added through the
            // getter.
            policy.getBackupConfigurations().add(configuration);
            BackupSchedule schedule = new BackupSchedule();
            schedule.setBackupPolicies(List.of(policy));
            // ExamplePlugin keys the schedule by providerId "vm-101", replacing any earlier
            // schedule for that machine.
            plugin.applySchedule(connection, info, schedule);
            System.out.println("  schedule applied: " + json(schedule));

            BackupResult backup = plugin.executeBackup(connection, info, new OnDemandBackupOptions());
            System.out.println("  on-demand backup: " + json(backup));
            // The LinkedHashSet keeps the real id first. ExamplePlugin answers "unknown-id" with
            // an UNHANDLED error, which the batch methods pass over. It therefore shows up as an
            // UNKNOWN placeholder in the results and is left out of the expired set.
            Set<String> ids = new LinkedHashSet<>(List.of(backup.getProviderId(), "unknown-id"));
            System.out.println("  backup results of " + ids + ": "
                + json(plugin.getBackupResults(connection, ids)));
            System.out.println("  expired of " + ids + ": "
                + json(plugin.checkExpiredResults(connection, ids)));
        }
    }

    /**
     * JSONUtils.serialize returns bytes, decoded here as UTF-8.
     */
    private static String json(final Object object) {
        return new String(JSONUtils.serialize(object), StandardCharsets.UTF_8);
    }

}
