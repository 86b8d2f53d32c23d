/*
 * Tests the backup plugin manager over ExamplePlugin, the only plugin the test class path
 * provides. A single manager is made in createManager and shared by every test. For that reason
 * the white-list test restores the list in finally, so the other tests still see EXAMPLE. The
 * tests cover lookup by type, connection creation, constraint defaults, the operation listing
 * derived from IsBackupSchedulingSupported, and reading the connection annotation.
 */
package com.dalvato.backup.plugin;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNotSame;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import com.dalvato.backup.example.ExamplePlugin;
import com.dalvato.backup.plugin.annotation.BackupConnectionMetadata;
import com.dalvato.backup.plugin.internal.IsBackupSchedulingSupported;
import com.dalvato.commons.model.enumerator.ConstraintKey;
import com.dalvato.commons.plugin.Pluggable;
import com.dalvato.commons.plugin.enumerator.FieldConstraint;
import com.dalvato.commons.plugin.exception.ComputeException;
import com.dalvato.commons.plugin.exception.HypervisorPluginError;
import com.dalvato.commons.plugin.exception.HypervisorPluginException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * The manager as the platform uses it, over the example plugin that its services file puts on the
 * test class path. createInstance runs once per JVM.
 */
public class BackupPluginManagerTest {

    private static final String TYPE = "EXAMPLE";

    private BackupPluginManager manager;

    @BeforeClass
    public void createManager() {
        // Done in @BeforeClass and kept in a field because a second createInstance must throw
        // IllegalStateException, as the next line checks.
        BackupPluginManager.createInstance(Collections.emptySet());
        manager = BackupPluginManager.getInstance();
        expectThrows(IllegalStateException.class,
            () -> BackupPluginManager.createInstance(Collections.emptySet()));
    }

    @Test
    public void findsThePluginsByType() {
        assertEquals(manager.getSupportedTypes(), Set.of(TYPE));
        assertTrue(manager.isLoaded(TYPE));
        assertTrue(manager.getInterface(TYPE, BackupScheduling.class).get() instanceof ExamplePlugin);
        assertEquals(manager.getFriendlyName(TYPE).get(), "Example in-memory backups");
        assertFalse(manager.isLoaded("OTHER"));
        assertFalse(manager.getInterface("OTHER", BackupScheduling.class).isPresent());
        assertFalse(manager.getFriendlyName("OTHER").isPresent());
        // A type that the platform names as another plugin family's is left out.
        assertTrue(new BackupSchedulingPluginManager(Set.of(TYPE)).getSupportedTypes().isEmpty());
    }

    @Test
    public void createsConnectionsOfThePluginsOwnClass() throws ComputeException {
        // Each call builds a new ExamplePlugin.Connection, so two calls never return the same
        // object.
        assertTrue(manager.createConnection(TYPE, BackupScheduling.class) instanceof ExamplePlugin.Connection);
        assertNotSame(manager.createConnection(TYPE, BackupScheduling.class),
            manager.createConnection(TYPE, BackupScheduling.class));
        // Asking through Pluggable instead of BackupScheduling fails with UNHANDLED, and an
        // unknown type fails with a ComputeException.
        assertEquals(expectThrows(HypervisorPluginException.class,
            () -> manager.createConnection(TYPE, Pluggable.class)).getError(), HypervisorPluginError.UNHANDLED);
        expectThrows(ComputeException.class, () -> manager.createConnection("OTHER", BackupScheduling.class));
    }

    @Test
    public void readsConstraintsWithDefaultsForUnloadedTypes() {
        // EXAMPLE sets REPLICATION to "true". An unknown type has no constraints of its own and
        // gets the key's default "false".
        assertEquals(manager.getConstraints(TYPE), Map.of(ConstraintKey.REPLICATION, "true"));
        assertEquals(manager.getConstraintValue(TYPE, ConstraintKey.REPLICATION), "true");
        assertEquals(manager.getConstraintValue("OTHER", ConstraintKey.REPLICATION), "false");
    }

    @Test
    public void listsTheSupportedOperationsInOrder() {
        // Expected names come from IsBackupSchedulingSupported itself, minus the one operation
        // ExamplePlugin answers false, so the test follows that interface as methods are added.
        List<String> expected = new ArrayList<>();
        for (Method method : IsBackupSchedulingSupported.class.getMethods()) {
            expected.add(method.getName());
        }
        // Must match the manager's case-insensitive order, since the comparison is on list order.
        expected.sort(String.CASE_INSENSITIVE_ORDER);
        expected.remove("listNewRestoreResults");
        // The single key is the plugin interface's simple name. Every context list is expected
        // empty; ExamplePlugin implements no ContextBackupScheduling.
        Map<String, List<String>> operations = manager.operations(TYPE).get("BackupScheduling");
        assertEquals(new ArrayList<>(operations.keySet()), expected);
        assertTrue(operations.values().stream().allMatch(List::isEmpty));
    }

    @Test
    public void whiteListHidesTheOtherTypesUntilReset() {
        // The list names only an unknown type, so EXAMPLE is hidden from lookups and its
        // constraints fall back to defaults until resetWhiteList. The finally block keeps the
        // shared manager whole for the other tests even when an assertion fails.
        manager.setWhiteList(List.of("OTHER"));
        try {
            assertFalse(manager.isLoaded(TYPE));
            assertFalse(manager.getInterface(TYPE, BackupScheduling.class).isPresent());
            assertEquals(manager.getConstraintValue(TYPE, ConstraintKey.REPLICATION), "false");
        } finally {
            manager.resetWhiteList();
        }
        assertTrue(manager.isLoaded(TYPE));
    }

    @Test
    public void connectionMetadataIsReadAtRunTime() {
        // getAnnotation finds it only because the annotation is retained at run time.
        // ExamplePlugin sets only endpoint, so credentials shows its default NO_APPLICABLE.
        BackupConnectionMetadata metadata = manager.getInterface(TYPE, BackupScheduling.class).get()
            .getClass().getAnnotation(BackupConnectionMetadata.class);
        assertEquals(metadata.endpoint(), FieldConstraint.REQUIRED);
        assertEquals(metadata.credentials(), FieldConstraint.NO_APPLICABLE);
    }

}
