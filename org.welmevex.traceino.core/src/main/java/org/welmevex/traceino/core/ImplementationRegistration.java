package org.welmevex.traceino.core;

import java.util.Map;

/**
 * Helper class encapsulating an implementation instance together with its properties.
 * 
 */
public class ImplementationRegistration {

    /** The implementation instance. */
    private Object instance;

    /** The properties associated with the instance. */
    private Map<String, Object> properties;

    /**
     * Creates a new registration with the given properties.
     * 
     * @param obj the implementation instance
     * @param properties the properties associated with the instance
     */
    public ImplementationRegistration(Object obj, Map<String, Object> properties) {
        // The map is stored as given, so later changes by the caller show up here.
        this.instance = obj;
        this.properties = properties;
    }

    /**
     * Gets the implementation instance.
     * 
     * @return the implementation instance
     */
    public Object getInstance() {
        return instance;
    }

    /**
     * Gets the complete set of properties associated with this instance.
     * 
     * @return the properties
     */
    public Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * Gets the value of a particular property of this instance.
     * 
     * @param name the name of the property to get
     * @return the value of the specified property, or <code>null</code> if the instance does not
     *         have the specified property
     */
    public Object getProperty(String name) {
        // A key mapped to null and a missing key both give null, so the caller cannot tell them
        // apart; a null properties map also gives null.
        if (properties != null && properties.containsKey(name)) {
            return properties.get(name);
        } else {
            return null;
        }
    }
}
