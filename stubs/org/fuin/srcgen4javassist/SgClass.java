package org.fuin.srcgen4javassist;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in for srcgen4javassist, which no registry serves: a class or interface described for
 * source generation, read from a loaded class by plain reflection or built up method by method,
 * and printed as Java source by toString.
 */
public class SgClass {

    public static final SgClass BOOLEAN = new SgClass("", "boolean");

    private final String modifiers;

    private final String packageName;

    private final String name;

    private final boolean isInterface;

    private final SgClass outerClass;

    private final List<SgMethod> methods = new ArrayList<>();

    private final List<SgClass> interfaces = new ArrayList<>();

    /**
     * A type referred to by name only, such as a return or argument type; an empty package gives
     * a primitive type.
     */
    public SgClass(final String packageName, final String name) {
        this("public", packageName, name, false, null);
    }

    public SgClass(final String modifiers, final String packageName, final String name,
        final boolean isInterface, final SgClass outerClass) {
        this.modifiers = modifiers;
        this.packageName = packageName;
        this.name = name;
        this.isInterface = isInterface;
        this.outerClass = outerClass;
    }

    /**
     * The class with its interfaces and its own declared methods, kept in the pool; the types
     * that those methods return are referred to by name.
     */
    public static SgClass create(final SgClassPool pool, final Class<?> clazz) {
        SgClass sgClass = pool.get(clazz.getCanonicalName());
        if (sgClass != null) {
            return sgClass;
        }
        sgClass = new SgClass(Modifier.toString(clazz.getModifiers() & ~Modifier.INTERFACE), packageOf(clazz),
            localName(clazz), clazz.isInterface(), null);
        pool.add(sgClass);
        for (Class<?> anInterface : clazz.getInterfaces()) {
            sgClass.addInterface(create(pool, anInterface));
        }
        for (Method method : clazz.getDeclaredMethods()) {
            if (!method.isSynthetic()) {
                Class<?> returnType = method.getReturnType();
                new SgMethod(sgClass, Modifier.toString(method.getModifiers()),
                    new SgClass(packageOf(returnType), localName(returnType)), method.getName());
            }
        }
        return sgClass;
    }

    private static String packageOf(final Class<?> clazz) {
        return clazz.isPrimitive() || clazz.isArray() ? "" : clazz.getPackageName();
    }

    private static String localName(final Class<?> clazz) {
        String packageName = packageOf(clazz);
        return clazz.getCanonicalName().substring(packageName.isEmpty() ? 0 : packageName.length() + 1);
    }

    /**
     * The full name: package, outer classes and the class's own name.
     */
    public String getName() {
        if (outerClass != null) {
            return outerClass.getName() + "." + name;
        }
        return packageName.isEmpty() ? name : packageName + "." + name;
    }

    public List<SgMethod> getMethods() {
        return methods;
    }

    void addMethod(final SgMethod method) {
        methods.add(method);
    }

    public List<SgClass> getInterfaces() {
        return interfaces;
    }

    public void addInterface(final SgClass anInterface) {
        interfaces.add(anInterface);
    }

    /**
     * The first method of that name, or null.
     */
    public SgMethod findMethodByName(final String methodName) {
        return methods.stream().filter(m -> m.getName().equals(methodName)).findFirst().orElse(null);
    }

    /**
     * The Java source of the class: package, declaration and method declarations.
     */
    @Override
    public String toString() {
        StringBuilder source = new StringBuilder();
        if (!packageName.isEmpty()) {
            source.append("package ").append(packageName).append(";\n\n");
        }
        source.append(modifiers).append(isInterface ? " interface " : " class ").append(name);
        if (!interfaces.isEmpty()) {
            source.append(isInterface ? " extends " : " implements ");
            source.append(interfaces.stream().map(SgClass::getName).collect(Collectors.joining(", ")));
        }
        source.append(" {\n\n");
        methods.forEach(m -> source.append("    ").append(m).append(";\n\n"));
        return source.append("}\n").toString();
    }

}
