package org.fuin.srcgen4javassist;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in for srcgen4javassist, which no registry serves: a method of an SgClass, which it adds
 * itself to.
 */
public class SgMethod {

    private final String modifiers;

    private final SgClass returnType;

    private final String name;

    private final List<SgArgument> arguments = new ArrayList<>();

    public SgMethod(final SgClass owner, final String modifiers, final SgClass returnType,
        final String name) {
        this.modifiers = modifiers;
        this.returnType = returnType;
        this.name = name;
        owner.addMethod(this);
    }

    public String getName() {
        return name;
    }

    public String getModifiers() {
        return modifiers;
    }

    void addArgument(final SgArgument argument) {
        arguments.add(argument);
    }

    /**
     * The method's declaration, without body or semicolon.
     */
    @Override
    public String toString() {
        return (modifiers.isEmpty() ? "" : modifiers + " ") + returnType.getName() + " " + name + "("
            + arguments.stream().map(SgArgument::toString).collect(Collectors.joining(", ")) + ")";
    }

}
