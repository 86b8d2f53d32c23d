/*
 * Checks that the backup model classes convert to and from JSON through JSONUtils. Each serialize
 * test builds an object with setters and compares the whole output with one exact string, so key
 * order, null output and date format are all pinned. Each deserialize test parses a literal,
 * usually the one its serialize twin expects, and checks the getters. Two private helpers convert
 * between String and the byte arrays JSONUtils uses. No state is shared, so the tests can run in
 * any order.
 */
package com.dalvato.backup.model;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNotNull;
import static org.testng.Assert.assertTrue;

import com.dalvato.backup.model.BackupResult.RestoreResult;
import com.dalvato.backup.model.BackupResult.Status;
import com.dalvato.backup.model.BackupSchedule.BackupConfiguration;
import com.dalvato.backup.model.BackupSchedule.BackupPolicy;
import com.dalvato.commons.model.VirtualMachineIdentifier;
import com.dalvato.commons.util.JSONUtils;

import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.testng.annotations.Test;

/**
 * The class-level annotation makes every public method a TestNG test in the "test-basic" group,
 * while the two private static helpers are not run as tests.
 */
@Test(groups = "test-basic")
public class ModelSerializationTest
{
    /**
     * Decodes the serializer's bytes with the platform default charset, as deserialize encodes
     * with it, so both directions agree; every literal here is ASCII.
     */
    private static String serialize(final Object object)
    {
        return new String(JSONUtils.serialize(object));
    }

    /**
     * Encodes the literal with the default charset and lets JSONUtils bind it to the requested
     * class, so the caller gets a typed object without casting.
     */
    private static <T> T deserialize(final String serialized, final Class<T> type)
    {
        return JSONUtils.deserialize(serialized.getBytes(), type);
    }

    /**
     * Both cases are covered: an explicit true, and a fresh instance that must still write the key
     * as false rather than omit it or write null.
     */
    public void serialize_onDemandOptions()
    {
        OnDemandBackupOptions onDemandBackupOptions = new OnDemandBackupOptions();
        onDemandBackupOptions.setReplication(true);
        assertEquals(serialize(onDemandBackupOptions), "{\"replication\":true}");
        assertEquals(serialize(new OnDemandBackupOptions()), "{\"replication\":false}");
    }

    /**
     * Only true is parsed, because a result of false could not be told apart from the default of
     * an unset field.
     */
    public void deserialize_onDemandOptions()
    {
        assertTrue(deserialize("{\"replication\":true}", OnDemandBackupOptions.class).isReplication());
    }

    public void serialize_virtualMachineBackupRestoreInfo()
    {
        final VirtualMachineBackupRestoreInfo backupRestoreInfo = new VirtualMachineBackupRestoreInfo();
        backupRestoreInfo.setDatacenterName("datacenter A");
        backupRestoreInfo.setHypervisorIp("10.60.1.23");
        backupRestoreInfo.setVirtualMachineIdentifier(new VirtualMachineIdentifier());
        // The getter returns the identifier set just above, so these setters change the nested
        // object in place.
        backupRestoreInfo.getVirtualMachineIdentifier().setName("ABQ_503");
        backupRestoreInfo.getVirtualMachineIdentifier().setResourceGroup("rg-test");
        backupRestoreInfo.getVirtualMachineIdentifier().setVdcProviderId("vpc-104");
        backupRestoreInfo.getVirtualMachineIdentifier().setProviderId("vm-pid");

        VirtualMachineBackupRestoreInfo.DiskAndDatastore diskAndDatastore =
            new VirtualMachineBackupRestoreInfo.DiskAndDatastore();
        diskAndDatastore.setDiskUUID("disk-uuid");
        diskAndDatastore.setDatastoreUUID("ds-uuid");
        diskAndDatastore.setDatastoreName("ds-name");
        diskAndDatastore.setControllerType("SCSI");
        diskAndDatastore.setBus(0);
        diskAndDatastore.setUnit(1);
        // The disk list already exists on a new object and is live, so adding to it shows up in
        // the serialized array.
        backupRestoreInfo.getDiskAndDatastores().add(diskAndDatastore);

        // Keys are in alphabetical order at every level, including inside each disk entry (bus,
        // controllerType, datastoreName, ...), so renaming a property can move it within this
        // string.
        assertEquals(
            serialize(backupRestoreInfo),
            "{\"datacenterName\":\"datacenter A\",\"diskAndDatastores\":[{\"bus\":0,\"controllerType\":\"SCSI\",\"datastoreName\":\"ds-name\",\"datastoreUUID\":\"ds-uuid\",\"diskUUID\":\"disk-uuid\",\"unit\":1}],\"hypervisorIp\":\"10.60.1.23\",\"virtualMachineIdentifier\":{\"name\":\"ABQ_503\",\"providerId\":\"vm-pid\",\"resourceGroup\":\"rg-test\",\"vdcProviderId\":\"vpc-104\"}}");
    }

    public void deserialize_virtualMachineBackupRestoreInfo()
    {
        final VirtualMachineBackupRestoreInfo backupRestoreInfo =
            deserialize(
                "{\"datacenterName\":\"datacenter A\",\"diskAndDatastores\":[{\"bus\":0,\"controllerType\":\"SCSI\",\"datastoreName\":\"ds-name\",\"datastoreUUID\":\"ds-uuid\",\"diskUUID\":\"disk-uuid\",\"unit\":1}],\"hypervisorIp\":\"10.60.1.23\",\"virtualMachineIdentifier\":{\"name\":\"ABQ_503\",\"providerId\":\"vm-pid\",\"resourceGroup\": \"rg-test\",\"vdcProviderId\":\"vpc-104\"}}",
                VirtualMachineBackupRestoreInfo.class);

        assertEquals(backupRestoreInfo.getDatacenterName(), "datacenter A");
        assertEquals(backupRestoreInfo.getHypervisorIp(), "10.60.1.23");
        assertEquals(backupRestoreInfo.getVirtualMachineIdentifier().getName(), "ABQ_503");
        assertEquals(backupRestoreInfo.getVirtualMachineIdentifier().getResourceGroup(), "rg-test");
        assertEquals(backupRestoreInfo.getVirtualMachineIdentifier().getVdcProviderId(), "vpc-104");
        assertEquals(backupRestoreInfo.getVirtualMachineIdentifier().getProviderId(), "vm-pid");

        assertEquals(backupRestoreInfo.getDiskAndDatastores().size(), 1);
        assertEquals(backupRestoreInfo.getDiskAndDatastores().get(0).getDatastoreName(), "ds-name");
        assertEquals(backupRestoreInfo.getDiskAndDatastores().get(0).getDatastoreUUID(), "ds-uuid");
        assertEquals(backupRestoreInfo.getDiskAndDatastores().get(0).getDiskUUID(), "disk-uuid");
        assertEquals(backupRestoreInfo.getDiskAndDatastores().get(0).getControllerType(), "SCSI");
        // Bus and unit come back boxed; intValue unboxes them and would throw a
        // NullPointerException if the key had not been read.
        assertEquals(backupRestoreInfo.getDiskAndDatastores().get(0).getBus().intValue(), 0);
        assertEquals(backupRestoreInfo.getDiskAndDatastores().get(0).getUnit().intValue(), 1);
    }

    public void serialize_backupSchedule()
    {
        List<BackupPolicy> backupPolicies = new ArrayList<>();
        // bp1 never gets a configuration list, yet the expected JSON holds
        // "backupConfigurations":[], so a new policy must start with an empty list rather than
        // null.
        BackupPolicy bp1 = new BackupPolicy();
        bp1.setCode("bp1");
        BackupPolicy bp2 = new BackupPolicy();
        bp2.setCode("bp2");
        BackupConfiguration config21 = new BackupConfiguration();
        config21.setType(BackupSchedule.Type.COMPLETE);
        config21.setSubtype(BackupSchedule.Subtype.HOURLY);
        config21.setValue("5");
        // Days and disks are given in a set order; the expected JSON keeps that order, so list
        // order is preserved through serialization.
        config21.setDays(Stream.of(DayOfWeek.MONDAY, DayOfWeek.SUNDAY).collect(Collectors.toList()));
        config21.setDisks(Stream.of("1", "/etc").collect(Collectors.toList()));
        List<BackupConfiguration> configurations = new ArrayList<>();
        configurations.add(config21);
        bp2.setBackupConfigurations(configurations);
        BackupSchedule schedule = new BackupSchedule();
        backupPolicies.add(bp1);
        backupPolicies.add(bp2);
        schedule.setBackupPolicies(backupPolicies);
        // Unlike the other classes, configuration keys come as type, subtype, value, disks, days
        // rather than alphabetically, and enums are written by constant name (COMPLETE, HOURLY,
        // MONDAY).
        assertEquals(
            serialize(schedule),
            "{\"backupPolicies\":[{\"code\":\"bp1\",\"backupConfigurations\":[]},{\"code\":\"bp2\",\"backupConfigurations\":[{\"type\":\"COMPLETE\",\"subtype\":\"HOURLY\",\"value\":\"5\",\"disks\":[\"1\",\"/etc\"],\"days\":[\"MONDAY\",\"SUNDAY\"]}]}]}");
    }

    public void deserialize_backupSchedule()
    {
        BackupSchedule schedule =
            deserialize(
                "{\"backupPolicies\":[{\"code\":\"bp1\",\"backupConfigurations\":[]},{\"code\":\"bp2\",\"backupConfigurations\":[{\"type\":\"COMPLETE\",\"subtype\":\"HOURLY\",\"value\":\"5\",\"disks\":[\"1\",\"/etc\"],\"days\":[\"MONDAY\",\"SUNDAY\"]}]}]}",
                BackupSchedule.class);
        assertNotNull(schedule);
        assertEquals(schedule.getBackupPolicies().size(), 2);
        assertEquals(schedule.getBackupPolicies().get(0).getCode(), "bp1");
        // The empty array must come back as a non-null list of size 0, not as null.
        assertNotNull(schedule.getBackupPolicies().get(0).getBackupConfigurations());
        assertEquals(schedule.getBackupPolicies().get(0).getBackupConfigurations().size(), 0);
        assertEquals(schedule.getBackupPolicies().get(1).getCode(), "bp2");
        assertNotNull(schedule.getBackupPolicies().get(1).getBackupConfigurations());
        assertEquals(schedule.getBackupPolicies().get(1).getBackupConfigurations().size(), 1);
        BackupConfiguration configuration = schedule.getBackupPolicies().get(1).getBackupConfigurations().get(0);
        assertNotNull(configuration.getDays());
        // Day names map back to the DayOfWeek constants in their original order: MONDAY, then
        // SUNDAY.
        assertEquals(configuration.getDays().get(0), DayOfWeek.MONDAY);
        assertEquals(configuration.getDays().get(1), DayOfWeek.SUNDAY);
        assertEquals(configuration.getDisks().get(0), "1");
        assertEquals(configuration.getDisks().get(1), "/etc");
        assertEquals(configuration.getSubtype(), BackupSchedule.Subtype.HOURLY);
        assertEquals(configuration.getType(), BackupSchedule.Type.COMPLETE);
        assertEquals(configuration.getValue(), "5");
    }

    public void serialize_backupResult()
    {
        BackupResult backupResult = new BackupResult();
        // The dates are set through the ToParse setters but written under the keys creationDate
        // and expirationDate; 2016-04-03 13:24:06 at +01:00 is expected to appear as "2016/04/03
        // 13:24:06 +0100".
        ZonedDateTime creationDate = ZonedDateTime.of(2016, 4, 3, 13, 24, 6, 0, ZoneId.of("+0100"));
        ZonedDateTime expirationDate = ZonedDateTime.of(2016, 7, 3, 13, 24, 6, 0, ZoneId.of("+0100"));
        backupResult.setCreationDateToParse(creationDate);
        backupResult.setExpirationDateToParse(expirationDate);
        backupResult.setName("result1");
        backupResult.setProviderId("back-id");
        // The lowercase l makes this a long literal, boxed for setSizeInMB.
        backupResult.setSizeInMB(100l);
        backupResult.setStatus(BackupResult.Status.DONE);
        backupResult.setType("complete");
        backupResult.setStorage("site A");
        backupResult.setReplica(true);
        VirtualMachineIdentifier identifier = new VirtualMachineIdentifier();
        identifier.setName("ABQ_503");
        identifier.setProviderId("503");
        backupResult.setVirtualMachineIdentifier(identifier);

        // Keys are alphabetical here. Identifier fields that were never set, resourceGroup and
        // vdcProviderId, are written as explicit nulls rather than left out.
        assertEquals(
            serialize(backupResult),
            "{\"creationDate\":\"2016/04/03 13:24:06 +0100\",\"expirationDate\":\"2016/07/03 13:24:06 +0100\",\"name\":\"result1\",\"providerId\":\"back-id\",\"replica\":true,\"sizeInMB\":100,\"status\":\"DONE\",\"storage\":\"site A\",\"type\":\"complete\",\"virtualMachineIdentifier\":{\"name\":\"ABQ_503\",\"providerId\":\"503\",\"resourceGroup\":null,\"vdcProviderId\":null}}");
    }

    public void serialize_restoreResult()
    {
        RestoreResult restore = new RestoreResult();
        // The date is set through setDateToParse but written under the key "date". Keys follow the
        // order providerId, backupProviderId, name, sizeInMB, date, status, type rather than
        // alphabetical order.
        restore.setDateToParse(ZonedDateTime.of(2016, 4, 25, 21, 10, 0, 0, ZoneId.of("+0100")));
        restore.setName("restoring the name");
        restore.setProviderId("res-id");
        restore.setBackupProviderId("back-id");
        restore.setSizeInMB(100l);
        restore.setStatus(BackupResult.Status.IN_PROGRESS);
        restore.setType("complete");

        assertEquals(
            serialize(restore),
            "{\"providerId\":\"res-id\",\"backupProviderId\":\"back-id\",\"name\":\"restoring the name\",\"sizeInMB\":100,\"date\":\"2016/04/25 21:10:00 +0100\",\"status\":\"IN_PROGRESS\",\"type\":\"complete\"}");
    }

    public void deserialize_backupResult()
    {
        BackupResult backupResult =
            deserialize(
                "{\"creationDate\":\"2016/04/03 13:24:06 +0100\",\"expirationDate\":\"2016/07/03 13:24:06 +0100\",\"name\":\"result1\",\"providerId\":\"back-id\",\"replica\":true,\"sizeInMB\":100,\"status\":\"DONE\",\"storage\":\"site A\",\"type\":\"complete\",\"virtualMachineIdentifier\":{\"name\":\"ABQ_503\",\"providerId\":\"503\",\"vdcProviderId\":null}}",
                BackupResult.class);
        assertNotNull(backupResult);
        assertEquals(backupResult.getName(), "result1");
        // ZonedDateTime.equals compares the zone as well as the instant, so the parsed date must
        // carry the +01:00 offset itself; the same moment expressed in UTC would fail.
        assertEquals(backupResult.getParsedCreationDate(),
            ZonedDateTime.of(2016, 4, 3, 13, 24, 6, 0, ZoneId.of("+0100")));
        assertEquals(backupResult.getParsedExpirationDate(),
            ZonedDateTime.of(2016, 7, 3, 13, 24, 6, 0, ZoneId.of("+0100")));
        assertEquals(backupResult.getProviderId(), "back-id");
        // longValue unboxes the size so it compares as a primitive with the long literal.
        assertEquals(backupResult.getSizeInMB().longValue(), 100l);
        assertEquals(backupResult.getStatus(), Status.DONE);
        assertEquals(backupResult.getType(), "complete");
        assertEquals(backupResult.getStorage(), "site A");
        // The replica flag written as true must come back as true.
        assertEquals(backupResult.isReplica(), true);
        assertEquals(backupResult.getVirtualMachineIdentifier().getName(), "ABQ_503");
        assertEquals(backupResult.getVirtualMachineIdentifier().getProviderId(), "503");
    }

    public void deserialize_restoreResult()
    {
        // Parses exactly the string serialize_restoreResult expects, so the two tests together
        // cover a full round trip for RestoreResult.
        RestoreResult restore =
            deserialize(
                "{\"providerId\":\"res-id\",\"backupProviderId\":\"back-id\",\"name\":\"restoring the name\",\"sizeInMB\":100,\"date\":\"2016/04/25 21:10:00 +0100\",\"status\":\"IN_PROGRESS\",\"type\":\"complete\"}",
                RestoreResult.class);
        assertEquals(restore.getName(), "restoring the name");
        // As with the backup dates, the "+0100" text must produce a ZonedDateTime equal to one
        // built with ZoneId.of("+0100"), offset included.
        assertEquals(restore.getParsedDate(), ZonedDateTime.of(2016, 4, 25, 21, 10, 0, 0, ZoneId.of("+0100")));
        assertEquals(restore.getProviderId(), "res-id");
        assertEquals(restore.getBackupProviderId(), "back-id");
        assertEquals(restore.getSizeInMB().longValue(), 100l);
        // Status is read by constant name, so "IN_PROGRESS" must match the enum constant exactly.
        assertEquals(restore.getStatus(), Status.IN_PROGRESS);
        assertEquals(restore.getType(), "complete");
    }
}
