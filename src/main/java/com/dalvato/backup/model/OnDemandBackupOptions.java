/*
 * Options for a single on-demand backup request. replication defaults to false but, being a
 * Boolean, can be set to null.
 */
package com.dalvato.backup.model;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder(alphabetic = true)
public class OnDemandBackupOptions {

    private Boolean replication = false;

    public Boolean isReplication() {
        return replication;
    }

    public void setReplication(final Boolean replication) {
        this.replication = replication;
    }

}
