package org.welmevex.traceino.core.api.util;

/**
 * A constraint split into its language and its value, as TraceinoUtil.parseConstraint gives it.
 */
public class ConstraintValueDescriptor {

    private final String language;

    private final String value;

    public ConstraintValueDescriptor(String language, String value) {
        this.language = language;
        this.value = value;
    }

    public String getLanguage() {
        return language;
    }

    public String getValue() {
        return value;
    }
}
