package org.welmevex.traceino.core.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.welmevex.traceino.core.ImplementationRegistration;
import org.welmevex.traceino.core.api.util.TraceinoUtil;

public abstract class AbstractExtensionPointFactory {

	protected IExtension[] extensions;
	
	protected List<ImplementationRegistration> registeredImplementations;
	
	protected AbstractExtensionPointFactory() {
		registeredImplementations = new ArrayList<ImplementationRegistration>();
	}
	
	/**
	 * Must run before any subclass reads extensions; with no extension registry, for example
	 * outside a running platform, extensions becomes empty instead of null.
	 */
	protected void initialize() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		if (registry == null) {
			extensions = new IExtension[0];
			return;
		}
		IExtensionPoint extensionPoint = registry.getExtensionPoint ( getExtensionPointID() );
		extensions = extensionPoint.getExtensions();
	}
	
	/**
	 * 
	 * @return Arbitrary matching implementation, <code>null</code> if no matches 
	 * found.
	 */
    protected <T> T getAnyExplicitlyRegisteredImplementation(Class<T> clz) {
        return getAnyExplicitlyRegisteredImplementation(clz, null);
    }
    
    /**
     * @param props Search for implementations having the same values as the given properties (may 
     *      be specified only partially)
     * @return Arbitrary matching implementation, <code>null</code> if no matches 
     * found.
     */
    protected <T> T getAnyExplicitlyRegisteredImplementation(Class<T> clz, Map<String, Object> props) {
        Set<T> impls = getAllExplicitlyRegisteredImplementations(clz, props);
        if (impls.isEmpty())
            return null;
        // Results sit in a HashSet, so which of several matches comes back is not fixed.
        return impls.iterator().next();
    }
    
    protected <T> Set<T> getAllExplicitlyRegisteredImplementations(Class<T> clz) {
        return getAllExplicitlyRegisteredImplementations(clz, null);
    }
    
	/**
	 * @param props Search for implementations having the same values as all the given properties
	 * (matching properties do not have to be specified fully).
	 * @return All matching implementations
	 */
    @SuppressWarnings("unchecked")
    protected <T> Set<T> getAllExplicitlyRegisteredImplementations(Class<T> clz, Map<String, Object> props) {
        Set<T> impls = new HashSet<T>();
        for (ImplementationRegistration reg : registeredImplementations) {
            // Matching uses the runtime class, so subclasses and implementers of clz are found
            // too.
            if (clz.isAssignableFrom(reg.getInstance().getClass())) {
                if (props == null) {
                    impls.add((T) reg.getInstance());
                } else {
                    Map<String, Object> regProps = reg.getProperties();
                    // With props given, a registration that has no property map never matches.
                    if (regProps != null) {
                        // A registration is added only when every requested property matches, so
                        // {a:1, b:2} does not find an instance that has only a:1 or has a:1, b:3.
                        boolean addCandidate = true;
                        for (String propName : props.keySet()) {
                            if (!regProps.containsKey(propName)) {
                                addCandidate = false;
                            } else if (addCandidate) {
                                Object regPropValue = regProps.get(propName);
                                if (regPropValue == null) {
                                    if (props.get(propName) != null) {
                                        addCandidate = false; 
                                    } else {
                                        addCandidate = true; // nulls match
                                    }
                                } else {
                                    // proper value
                                    addCandidate = regPropValue.equals(props.get(propName));
                                }
                            }                            
                        }
                        if (addCandidate) {
                            impls.add((T) reg.getInstance());
                        }
                    }
                }
            }
        }
        return impls;
    }
	
	protected abstract String getExtensionPointID();
	
    /**
     * Duplicates are kept; the same object registered twice appears twice in the list but once in
     * any search result.
     */
    public void registerImplementation(Object obj, Map<String, Object> properties) {
        registeredImplementations.add(new ImplementationRegistration(obj, properties));
        if (properties != null) {
            List<String> propsStringList = new ArrayList<String>();
            for (String propName : properties.keySet()) {
                propsStringList.add(propName + ": " + properties.get(propName));
            }
            System.out.println("Registered extension: " + obj.getClass() + 
                    " [" + TraceinoUtil.joinStringCollection(propsStringList, ", ") + "]");
        } else {
            System.out.println("Registered extension: " + obj.getClass());
        }
    }
}
