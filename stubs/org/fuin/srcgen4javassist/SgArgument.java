package org.fuin.srcgen4javassist;

/**
 * Stand-in for srcgen4javassist, which no registry serves: an argument of an SgMethod, which it
 * adds itself to.
 */
public class SgArgument {

    private final SgClass type;

    private final String name;

    public SgArgument(final SgMethod method, final SgClass type, final String name) {
        this.type = type;
        this.name = name;
        method.addArgument(this);
    }

    @Override
    public String toString() {
        return type.getName() + " " + name;
    }

}
