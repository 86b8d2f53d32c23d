package com.dalvato.commons.model.provider;

/**
 * Stand-in for the platform's commons library, which no registry serves: something known to a
 * provider by its own id.
 */
public interface IdentifiableInProvider {

    String getProviderId();

}
