/*
 * Finds the IModelElementBrowser for a model file extension from two sources: configuration
 * elements of the element-browser extension point, keyed by their fileExtension attribute, and
 * instances passed to registerImplementation with a matching fileExtension property. A single
 * lazily created instance reads the extension list when it is built; getBrowser then indexes the
 * configuration elements once, resolves the requested extension, and falls back to the "*" entry
 * when nothing matches. Each browser created is cached per extension, so repeated calls return the
 * same object. Extension-point entries take precedence, since explicit registrations are consulted
 * only when the map has no key for the extension.
 */
package org.welmevex.traceino.core.api.browsing;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.welmevex.traceino.core.api.AbstractExtensionPointFactory;

public class ModelElementBrowserFactory extends AbstractExtensionPointFactory {
	    
    public static final String ANY_EXTENSION = "*";
    
	private static final String EXTENSION_POINT_ID = "org.welmevex.traceino.element.browser";

	private static ModelElementBrowserFactory _instance;

    private boolean extensionsLoaded = false;

    /**
     * Browsers already created, keyed by the extension they were requested for; an extension
     * resolved through the fallback is stored here under its own key as well.
     */
    private final Map<String, IModelElementBrowser> cachedBrowsers;

    private final Map<String, IConfigurationElement> extension2BrowserMap;

	private ModelElementBrowserFactory() {
	    extension2BrowserMap = new HashMap<String, IConfigurationElement>();
	    cachedBrowsers = new HashMap<String, IModelElementBrowser>();
	}

	public static ModelElementBrowserFactory getInstance() {
		if (_instance == null) {
            _instance = new ModelElementBrowserFactory();
            _instance.initialize();
        }
		return _instance;
	}
	
    protected void initialize() {
		super.initialize();
	}

    private void loadExtensions() {
        if (extensionsLoaded) { 
            return;
        }
        // Set before the scan so the configuration elements are indexed at most once per factory.
        extensionsLoaded = true;
		for (IExtension element : extensions) {
		    for (IConfigurationElement c : element.getConfigurationElements()) {
                try {
                    final String fileExtension = c.getAttribute(IModelElementBrowser.PROP_FILE_EXTENSION);
                    if (extension2BrowserMap.containsKey(fileExtension)) {
                        System.err.println("Warning: Multiple model element viewer for file" +
                        		" extension found.");
                    }
                    // A later element for the same extension replaces the earlier one, so the last
                    // element returned by the registry wins.
                    extension2BrowserMap.put(fileExtension, c);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
		    }
        }
    }
    
    /**
     * 
     * @param modelExtension
     * @return <code>null</code> if no matching browser found
     */
    private IModelElementBrowser _loadBrowser(String modelExtension) {
        if (cachedBrowsers.containsKey(modelExtension)) {
            return cachedBrowsers.get(modelExtension);
        }
        IModelElementBrowser browser = null;

        // Browser registered using extension point.
        if (extension2BrowserMap.containsKey(modelExtension)) {
            IConfigurationElement cElement = extension2BrowserMap.get(modelExtension);
            if (cElement == null) {
                throw new RuntimeException("No model element browser for model extension " + 
                        modelExtension + " available.");
            }
            try {
                browser = (IModelElementBrowser) cElement.createExecutableExtension("browserClass");
            } catch (CoreException e) {
                throw new RuntimeException(e);
            }
            // Browser registered using registerImplementation() method
        } else {
            Map<String, Object> props = new HashMap<String, Object>();
            props.put(IModelElementBrowser.PROP_FILE_EXTENSION, modelExtension);
            IModelElementBrowser regInstance = getAnyExplicitlyRegisteredImplementation(
                    IModelElementBrowser.class, props);
            if (regInstance != null) { // there is a browser with matching properties 
                try {
                    // Creates a new object of the registered instance's class rather than reusing
                    // that instance, which needs an accessible no-argument constructor.
                    browser = regInstance.getClass().newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }

        if (browser != null) {
            cachedBrowsers.put(modelExtension, browser);
        }
        return browser;
    }

    /**
     * Gets a reference to an appropriate IModelElementBrowser for the given model file extension.
     * 
     * @param modelExtension the file extension of the model on which to find the browser
     * @return reference to IModelElementBrowser, <code>null</code> if none is available
     */
    public IModelElementBrowser getBrowser(String modelExtension) {
        // Null is treated like an unknown extension and resolved through the "*" entry.
        if (modelExtension == null) {
            modelExtension = ANY_EXTENSION;
        }
        loadExtensions();
        IModelElementBrowser browser = _loadBrowser(modelExtension);
        if (browser == null)
            browser = _loadBrowser(ANY_EXTENSION); // try to load fallback implementation
        // Caches a fallback result under the requested extension, e.g. "xmi" resolved via "*" is
        // then returned from the cache on the next call without another lookup.
        if (browser != null) {
            cachedBrowsers.put(modelExtension, browser);
        }
        if (cachedBrowsers.containsKey(modelExtension)) {
            return cachedBrowsers.get(modelExtension);
        }
        return null;
    }

    @Override
    protected String getExtensionPointID() {
        return EXTENSION_POINT_ID;
    }
}
