/*
 * Describes a virtual machine as a backup plugin needs it for scheduling, backup or restore: the
 * hypervisor address, datacenter name, identifier, and the list of its disks with their
 * datastores. Equality and hashing cover those four top-level fields, so instances can be compared
 * or used as keys. toString prints only the fields that are set.
 */
package com.dalvato.backup.model;

import com.dalvato.commons.model.VirtualMachineIdentifier;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@JsonPropertyOrder(alphabetic = true)
public class VirtualMachineBackupRestoreInfo {

    private String hypervisorIp;

    private String datacenterName;

    /**
     * Starts as an empty mutable list, so callers can add entries without calling the setter.
     * setDiskAndDatastores stores the given list itself, which may be null, rather than a copy.
     */
    private List<DiskAndDatastore> diskAndDatastores = new ArrayList<>();

    private VirtualMachineIdentifier virtualMachineIdentifier;

    public String getHypervisorIp() {
        return hypervisorIp;
    }

    public void setHypervisorIp(final String hypervisorIp) {
        this.hypervisorIp = hypervisorIp;
    }

    public String getDatacenterName() {
        return datacenterName;
    }

    public void setDatacenterName(final String datacenterName) {
        this.datacenterName = datacenterName;
    }

    public List<DiskAndDatastore> getDiskAndDatastores() {
        return diskAndDatastores;
    }

    public void setDiskAndDatastores(final List<DiskAndDatastore> diskAndDatastores) {
        this.diskAndDatastores = diskAndDatastores;
    }

    public VirtualMachineIdentifier getVirtualMachineIdentifier() {
        return virtualMachineIdentifier;
    }

    public void setVirtualMachineIdentifier(
        VirtualMachineIdentifier virtualMachineIdentifier) {
        this.virtualMachineIdentifier = virtualMachineIdentifier;
    }

    /**
     * Defines no equals or hashCode, so List equality in the outer equals compares entries by
     * identity. Two infos built with distinct but field-identical disk objects are therefore not
     * equal.
     */
    @JsonPropertyOrder(alphabetic = true)
    public static class DiskAndDatastore {

        /**
         * Identifier of the disk.
         */
        private String diskUUID;

        /**
         * Identifier of the datastore.
         */
        private String datastoreUUID;

        private String datastoreName;

        /**
         * Controller bus of the disk; may be null.
         */
        private Integer bus;

        /**
         * Unit number of the disk on its bus; may be null.
         */
        private Integer unit;

        /**
         * Type of the controller for this disk; may be null.
         */
        private String controllerType;

        public String getDiskUUID() {
            return diskUUID;
        }

        public void setDiskUUID(final String diskUUID) {
            this.diskUUID = diskUUID;
        }

        public String getDatastoreUUID() {
            return datastoreUUID;
        }

        public void setDatastoreUUID(final String datastoreUUID) {
            this.datastoreUUID = datastoreUUID;
        }

        public String getDatastoreName() {
            return datastoreName;
        }

        public void setDatastoreName(final String datastoreName) {
            this.datastoreName = datastoreName;
        }

        public Integer getBus() {
            return bus;
        }

        public void setBus(final Integer bus) {
            this.bus = bus;
        }

        public Integer getUnit() {
            return unit;
        }

        public void setUnit(final Integer unit) {
            this.unit = unit;
        }

        public String getControllerType() {
            return controllerType;
        }

        public void setControllerType(final String controllerType) {
            this.controllerType = controllerType;
        }
    }

    /**
     * Hashes the same four fields that equals compares, which keeps the equals/hashCode contract.
     * A new top-level field must be added to both methods.
     */
    @Override
    public int hashCode() {
        return Objects.hash(datacenterName, diskAndDatastores, hypervisorIp,
            virtualMachineIdentifier);
    }

    /**
     * The getClass comparison means an instance of a subclass is never equal to an instance of
     * this class, even when all fields match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Objects.equals treats two null fields as equal. Two freshly created infos, each with
        // empty lists and everything else null, are therefore equal.
        VirtualMachineBackupRestoreInfo other = (VirtualMachineBackupRestoreInfo) obj;
        return Objects.equals(datacenterName, other.datacenterName)
            && Objects.equals(diskAndDatastores, other.diskAndDatastores)
            && Objects.equals(hypervisorIp, other.hypervisorIp)
            && Objects.equals(virtualMachineIdentifier, other.virtualMachineIdentifier);
    }

    /**
     * Null fields are left out together with their labels. For example, with only hypervisorIp "h"
     * set, the result is "VirtualMachineBackupRestoreInfo [hypervisorIp=h, diskAndDatastores=[],
     * ]". The default empty list is non-null, and each present field keeps its trailing separator.
     */
    @Override
    public String toString() {
        return "VirtualMachineBackupRestoreInfo ["
            + (hypervisorIp != null ? "hypervisorIp=" + hypervisorIp + ", " : "")
            + (datacenterName != null ? "datacenterName=" + datacenterName + ", " : "")
            + (diskAndDatastores != null ? "diskAndDatastores=" + diskAndDatastores + ", " : "")
            + (virtualMachineIdentifier != null ? "virtualMachineIdentifier="
                + virtualMachineIdentifier : "")
            + "]";
    }

}
