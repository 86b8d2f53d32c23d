/*
 * Application-wide façade over the single BackupSchedulingPluginManager. Creating it creates that
 * manager as well, and queries on backup plugin types are forwarded to it. Both managers are
 * process singletons, so createInstance must run exactly once, before any getInstance call. It
 * also limits connection creation to the BackupScheduling interface and returns a constraint's
 * default value for types that are not loaded.
 */
package com.dalvato.backup.plugin;

import com.dalvato.commons.model.enumerator.ConstraintKey;
import com.dalvato.commons.plugin.IConnection;
import com.dalvato.commons.plugin.Pluggable;
import com.dalvato.commons.plugin.exception.ComputeException;
import com.dalvato.commons.plugin.exception.HypervisorPluginError;
import com.dalvato.commons.plugin.exception.HypervisorPluginException;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager which describes 'static' things about the plugin.
 *
 */
public class BackupPluginManager {

    private static final Logger logger = LoggerFactory.getLogger(BackupPluginManager.class);

    /**
     * Set once by createInstance and read without synchronization by getInstance.
     */
    private static BackupPluginManager instance;

    private final BackupSchedulingPluginManager backupSchedulingPluginManager;

    private final Set<String> supportedTypes;

    /**
     * This calls BackupSchedulingPluginManager.createInstance, so constructing a second
     * BackupPluginManager, even directly, throws IllegalStateException from that call.
     */
    public BackupPluginManager(final Set<String> otherPluginTypes) {
        BackupSchedulingPluginManager.createInstance(otherPluginTypes);
        backupSchedulingPluginManager = BackupSchedulingPluginManager.getInstance();
        // Copied once here, so later changes to the underlying manager's set are not reflected in
        // getSupportedTypes.
        supportedTypes = new HashSet<>(backupSchedulingPluginManager.getSupportedTypes());
    }

    public static synchronized void createInstance(final Set<String> otherPluginTypes) {
        if (instance != null) {
            throw new IllegalStateException("An instance of the BackupPluginManager already exists!"
                + " Use getInstance() method instead");
        }
        instance = new BackupPluginManager(otherPluginTypes);
    }

    public static BackupPluginManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("BackupPluginManager not initialized. That indicates"
                + " some problem during the PluginLoaderContextListener startup");
        }
        return instance;
    }

    public Set<String> getSupportedTypes() {
        return supportedTypes;
    }

    /**
     * The clazz argument is not used. The plugin found for type is cast unchecked, so a mismatched
     * class only fails with ClassCastException where the caller uses the value. An empty Optional
     * means tryFind gave null through orNull.
     */
    @SuppressWarnings("unchecked")
    public <T extends Pluggable> Optional<T> getInterface(final String type, final Class<T> clazz) {
        return Optional.ofNullable((T) backupSchedulingPluginManager.tryFind(type).orNull());
    }

    /**
     * Only BackupScheduling.class itself is handled. Any other class, subtypes included, gets a
     * HypervisorPluginException with error UNHANDLED.
     */
    public <T extends Pluggable> IConnection createConnection(final String type,
        final Class<T> clazz) throws ComputeException {
        if (BackupScheduling.class.equals(clazz)) {
            return backupSchedulingPluginManager.newConnectionData(type);
        } else {
            throw new HypervisorPluginException(HypervisorPluginError.UNHANDLED,
                type + "  do not implement " + clazz.getSimpleName());
        }
    }

    /**
     * Returns a specific constraint.
     *
     * @param type the backup plugin type
     * @param constraintKey a ConstraintKey
     * @return the value of the constraint for the plugin, or the constraint's default value when
     *         the type is not loaded
     */
    public String getConstraintValue(final String type, final ConstraintKey constraintKey) {
        if (backupSchedulingPluginManager.isLoaded(type)) {
            return backupSchedulingPluginManager.getConstraintValue(type, constraintKey);
        } else {
            logger.warn("Trying to get the plugin instance for the non supported type {}", type);
            // we do not explode here
            return constraintKey.getDefaultValue();
        }
    }

    public boolean isLoaded(final String backupType) {
        return backupSchedulingPluginManager.isLoaded(backupType);
    }

    public Optional<String> getFriendlyName(final String type) {
        return Optional.ofNullable(backupSchedulingPluginManager.getFriendlyName(type).orNull());
    }

    public Map<String, Map<String, List<String>>> operations(final String type) {
        return backupSchedulingPluginManager.operations(type);
    }

    public Map<ConstraintKey, String> getConstraints(final String type) {
        return backupSchedulingPluginManager.getConstraints(type);
    }

    /**
     * Passed straight through; the underlying manager decides how the whitelist limits types.
     */
    public void setWhiteList(final Collection<String> types) {
        backupSchedulingPluginManager.setWhiteList(types);
    }

    public void resetWhiteList() {
        backupSchedulingPluginManager.resetWhiteList();
    }

}
