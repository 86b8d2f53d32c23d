package com.dalvato.commons.model;

import com.dalvato.commons.model.provider.IdentifiableInProvider;

/**
 * Stand-in for the platform's commons library, which no registry serves: names a virtual machine
 * in its provider.
 */
public class VirtualMachineIdentifier implements IdentifiableInProvider {

    private String name;

    private String providerId;

    private String resourceGroup;

    private String vdcProviderId;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(final String providerId) {
        this.providerId = providerId;
    }

    public String getResourceGroup() {
        return resourceGroup;
    }

    public void setResourceGroup(final String resourceGroup) {
        this.resourceGroup = resourceGroup;
    }

    public String getVdcProviderId() {
        return vdcProviderId;
    }

    public void setVdcProviderId(final String vdcProviderId) {
        this.vdcProviderId = vdcProviderId;
    }

}
