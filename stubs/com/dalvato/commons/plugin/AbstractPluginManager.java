package com.dalvato.commons.plugin;

import com.dalvato.commons.model.enumerator.ConstraintKey;
import com.dalvato.commons.plugin.exception.ComputeException;
import com.google.common.base.Optional;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the platform's commons library, which no registry serves: loads the plugins of one
 * interface P from the class path with ServiceLoader, keyed by their type, and answers what they
 * support. S holds one boolean method per operation and C one Set of contexts per operation.
 */
public abstract class AbstractPluginManager<P extends Pluggable, S, C> {

    private static final Logger logger = LoggerFactory.getLogger(AbstractPluginManager.class);

    private final Class<P> pluginInterface;

    private final Class<S> supportedInterface;

    private final Class<C> contextInterface;

    private final Map<String, P> plugins = new TreeMap<>();

    private volatile Set<String> whiteList;

    /**
     * internalType is the plugin interface with its connection type fixed; this stand-in does not
     * need it.
     */
    protected AbstractPluginManager(final Class<?> internalType, final Set<String> otherPluginTypes,
        final Class<P> pluginInterface, final Class<S> supportedInterface,
        final Class<C> contextInterface) {
        this.pluginInterface = pluginInterface;
        this.supportedInterface = supportedInterface;
        this.contextInterface = contextInterface;
        for (P plugin : ServiceLoader.load(pluginInterface)) {
            String type = plugin.getType();
            if (otherPluginTypes.contains(type) || plugins.containsKey(type)) {
                logger.warn("Plugin {} of type {} left out: the type is already taken",
                    plugin.getClass().getName(), type);
            } else {
                plugins.put(type, plugin);
                logger.info("Loaded {} plugin {}", pluginInterface.getSimpleName(), type);
            }
        }
    }

    public Set<String> getSupportedTypes() {
        Set<String> types = new HashSet<>(plugins.keySet());
        if (whiteList != null) {
            types.retainAll(whiteList);
        }
        return types;
    }

    public boolean isLoaded(final String type) {
        return plugins.containsKey(type) && (whiteList == null || whiteList.contains(type));
    }

    public Optional<P> tryFind(final String type) {
        return isLoaded(type) ? Optional.of(plugins.get(type)) : Optional.<P>absent();
    }

    public Optional<String> getFriendlyName(final String type) {
        return tryFind(type).transform(Pluggable::getFriendlyName);
    }

    /**
     * A new instance of the connection class that the plugin gives P as its type argument.
     */
    public IConnection newConnectionData(final String type) throws ComputeException {
        if (!isLoaded(type)) {
            throw new ComputeException("No " + pluginInterface.getSimpleName() + " plugin of type "
                + type);
        }
        Type connectionType = connectionType(plugins.get(type).getClass());
        if (!(connectionType instanceof Class)) {
            throw new ComputeException("Plugin " + type + " names no connection class");
        }
        try {
            return (IConnection) ((Class<?>) connectionType).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new ComputeException("Cannot create the connection " + connectionType
                + " of plugin " + type, e);
        }
    }

    private Type connectionType(final Class<?> pluginClass) {
        for (Class<?> c = pluginClass; c != null; c = c.getSuperclass()) {
            for (Type i : c.getGenericInterfaces()) {
                if (i instanceof ParameterizedType
                    && ((ParameterizedType) i).getRawType() == pluginInterface) {
                    return ((ParameterizedType) i).getActualTypeArguments()[0];
                }
            }
        }
        return null;
    }

    public Map<ConstraintKey, String> getConstraints(final String type) {
        Map<ConstraintKey, String> own = tryFind(type).transform(Pluggable::getConstraints)
            .or(Collections.<ConstraintKey, String>emptyMap());
        Map<ConstraintKey, String> constraints = new EnumMap<>(ConstraintKey.class);
        for (ConstraintKey key : ConstraintKey.values()) {
            constraints.put(key, own.getOrDefault(key, key.getDefaultValue()));
        }
        return constraints;
    }

    public String getConstraintValue(final String type, final ConstraintKey key) {
        return getConstraints(type).get(key);
    }

    /**
     * { P's simple name: { operation: contexts } } for the operations the plugin supports, in
     * the order of S's methods; empty for a type that is not loaded.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, List<String>>> operations(final String type) {
        Optional<P> plugin = tryFind(type);
        if (!plugin.isPresent()) {
            return Collections.emptyMap();
        }
        Object p = plugin.get();
        Map<String, List<String>> operations = new LinkedHashMap<>();
        Method[] methods = supportedInterface.getMethods();
        Arrays.sort(methods, Comparator.comparing(Method::getName, String.CASE_INSENSITIVE_ORDER));
        try {
            for (Method method : methods) {
                if (!supportedInterface.isInstance(p) || (Boolean) method.invoke(p)) {
                    List<String> contexts = new ArrayList<>();
                    if (contextInterface.isInstance(p)) {
                        contexts.addAll((Collection<String>) contextInterface
                            .getMethod(method.getName()).invoke(p));
                    }
                    operations.put(method.getName(), contexts);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read the operations of plugin " + type, e);
        }
        return Collections.singletonMap(pluginInterface.getSimpleName(), operations);
    }

    public void setWhiteList(final Collection<String> types) {
        whiteList = new HashSet<>(types);
    }

    public void resetWhiteList() {
        whiteList = null;
    }

}
