/*
 * Plain data for the schedule a plugin applies to a machine. A schedule holds policies, a policy
 * holds a code and its configurations, and a configuration holds a type, subtype, value, disks and
 * days. Nothing here validates or interprets these values; ExamplePlugin stores the object as
 * given.
 */
package com.dalvato.backup.model;

import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.List;

/**
 * The backup policies to apply to a virtual machine. JSON properties are written in field order.
 */
public class BackupSchedule {

    /**
     * A new schedule returns null here until setBackupPolicies is called; unlike a policy's
     * configurations, there is no empty default.
     */
    private List<BackupPolicy> backupPolicies;

    /**
     * Each enum has a single constant, so it is the only type or subtype a configuration can hold.
     */
    public enum Type {
        COMPLETE
    }

    public enum Subtype {
        HOURLY
    }

    public List<BackupPolicy> getBackupPolicies() {
        return backupPolicies;
    }

    public void setBackupPolicies(final List<BackupPolicy> backupPolicies) {
        this.backupPolicies = backupPolicies;
    }

    public static class BackupPolicy {

        private String code;

        /**
         * Starts as an empty mutable list so configurations can be added through the getter. The
         * setter replaces the list as a whole.
         */
        private List<BackupConfiguration> backupConfigurations = new ArrayList<>();

        public String getCode() {
            return code;
        }

        public void setCode(final String code) {
            this.code = code;
        }

        public List<BackupConfiguration> getBackupConfigurations() {
            return backupConfigurations;
        }

        public void setBackupConfigurations(final List<BackupConfiguration> backupConfigurations) {
            this.backupConfigurations = backupConfigurations;
        }
    }

    public static class BackupConfiguration {

        private Type type;

        private Subtype subtype;

        /**
         * Kept as text that nothing here parses or checks; the example passes "5" with HOURLY.
         */
        private String value;

        /**
         * disks and days stay null until set.
         */
        private List<String> disks;

        private List<DayOfWeek> days;

        public Type getType() {
            return type;
        }

        public void setType(final Type type) {
            this.type = type;
        }

        public Subtype getSubtype() {
            return subtype;
        }

        public void setSubtype(final Subtype subtype) {
            this.subtype = subtype;
        }

        public String getValue() {
            return value;
        }

        public void setValue(final String value) {
            this.value = value;
        }

        public List<String> getDisks() {
            return disks;
        }

        public void setDisks(final List<String> disks) {
            this.disks = disks;
        }

        public List<DayOfWeek> getDays() {
            return days;
        }

        public void setDays(final List<DayOfWeek> days) {
            this.days = days;
        }
    }

}
