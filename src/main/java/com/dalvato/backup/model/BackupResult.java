/*
 * Holds what a backup provider reports about one backup and, in the nested RestoreResult, about
 * one restore. Both are Jackson beans whose properties are written in alphabetical order. Dates
 * are kept as strings in the pattern of dateFormatter. The @JsonIgnore parsed accessors convert
 * between those strings and ZonedDateTime, while the deprecated string accessors are the ones
 * Jackson reads and writes. Both types share the Status enum and implement IdentifiableInProvider.
 */
package com.dalvato.backup.model;

import com.dalvato.commons.model.VirtualMachineIdentifier;
import com.dalvato.commons.model.provider.IdentifiableInProvider;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

@JsonPropertyOrder(alphabetic = true)
public class BackupResult implements IdentifiableInProvider {

    /**
     * Identifier of the backup on the provider's side. The batch helpers in BackupScheduling fill
     * only this field and status when a lookup fails.
     */
    private String providerId;

    private String name;

    private Long sizeInMB;

    /**
     * Stored as text in the dateFormatter pattern. A value set through setCreationDate in another
     * format is only caught when getParsedCreationDate throws DateTimeParseException.
     */
    private String creationDate;

    private String expirationDate;

    private Status status;

    private String type;

    private String storage;

    private boolean replica;

    private VirtualMachineIdentifier virtualMachineIdentifier;

    /**
     * UNKNOWN is what BackupScheduling's batch helpers assign when a single lookup fails with a
     * non-fatal error.
     */
    public enum Status {
        IN_PROGRESS, DONE, FAILED, UNKNOWN
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(final String providerId) {
        this.providerId = providerId;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public Long getSizeInMB() {
        return sizeInMB;
    }

    public void setSizeInMB(final Long sizeInMB) {
        this.sizeInMB = sizeInMB;
    }

    /**
     * Year/month/day, 24-hour time and a numeric offset such as +0100. The pattern carries no zone
     * ID, so parsing yields a fixed offset, and any region zone of a value passed to a setter is
     * lost on the round trip.
     */
    public static final DateTimeFormatter dateFormatter =
        DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss Z");

    /**
     * Returns null while no creation date is set. Otherwise it parses the stored text and throws
     * DateTimeParseException if the text does not match dateFormatter.
     */
    @JsonIgnore
    public ZonedDateTime getParsedCreationDate() {
        if (creationDate == null) {
            return null;
        }
        return ZonedDateTime.parse(creationDate, dateFormatter);
    }

    /**
     * The argument must not be null, since format is called on it directly. The ignore annotation
     * keeps Jackson from treating this as a property setter.
     */
    @JsonIgnore
    public void setCreationDateToParse(final ZonedDateTime creationDate) {
        this.creationDate = creationDate.format(dateFormatter);
    }

    @JsonIgnore
    public ZonedDateTime getParsedExpirationDate() {
        if (expirationDate == null) {
            return null;
        }
        return ZonedDateTime.parse(expirationDate, dateFormatter);
    }

    @JsonIgnore
    public void setExpirationDateToParse(final ZonedDateTime expirationDate) {
        this.expirationDate = expirationDate.format(dateFormatter);
    }

    /**
     * The raw string form that Jackson reads and writes, because the parsed accessors are ignored
     * by it.
     */
    @Deprecated
    public String getCreationDate() {
        return creationDate;
    }

    @Deprecated
    public void setCreationDate(final String creationDate) {
        this.creationDate = creationDate;
    }

    @Deprecated
    public String getExpirationDate() {
        return expirationDate;
    }

    @Deprecated
    public void setExpirationDate(final String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(final Status status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public VirtualMachineIdentifier getVirtualMachineIdentifier() {
        return virtualMachineIdentifier;
    }

    public void setVirtualMachineIdentifier(
        VirtualMachineIdentifier virtualMachineIdentifier) {
        this.virtualMachineIdentifier = virtualMachineIdentifier;
    }

    public String getStorage() {
        return storage;
    }

    public void setStorage(final String storage) {
        this.storage = storage;
    }

    public boolean isReplica() {
        return replica;
    }

    public void setReplica(final boolean replica) {
        this.replica = replica;
    }

    /**
     * Same shape as the outer class, but for a restore. backupProviderId links it to the backup it
     * was restored from, and its single date uses the outer dateFormatter. Unlike the outer class,
     * it carries no class-level property-order annotation.
     */
    public static class RestoreResult implements IdentifiableInProvider {

        private String providerId;

        private String backupProviderId;

        private String name;

        private Long sizeInMB;

        private String date;

        private Status status;

        private String type;

        public String getProviderId() {
            return providerId;
        }

        public void setProviderId(final String providerId) {
            this.providerId = providerId;
        }

        public String getBackupProviderId() {
            return backupProviderId;
        }

        public void setBackupProviderId(final String backupProviderId) {
            this.backupProviderId = backupProviderId;
        }

        public String getName() {
            return name;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public Long getSizeInMB() {
            return sizeInMB;
        }

        public void setSizeInMB(final Long sizeInMB) {
            this.sizeInMB = sizeInMB;
        }

        @Deprecated
        public String getDate() {
            return date;
        }

        @Deprecated
        public void setDate(final String date) {
            this.date = date;
        }

        /**
         * Null when no date is stored. Otherwise it parses with the shared formatter, so the same
         * format rules as the outer parsed dates apply.
         */
        @JsonIgnore
        public ZonedDateTime getParsedDate() {
            if (date == null) {
                return null;
            }
            return ZonedDateTime.parse(date, dateFormatter);
        }

        @JsonIgnore
        public void setDateToParse(final ZonedDateTime date) {
            this.date = date.format(dateFormatter);
        }

        public Status getStatus() {
            return status;
        }

        public void setStatus(final Status status) {
            this.status = status;
        }

        public String getType() {
            return type;
        }

        public void setType(final String type) {
            this.type = type;
        }

    }

}
