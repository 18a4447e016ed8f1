/*
 * Lazily creates one factory and hands out one shared ITraceQueryProvider. It prefers an
 * implementation registered explicitly through AbstractExtensionPointFactory and falls back to
 * contributions to the extension point. getInstance builds and initializes the singleton.
 * createTraceProvider resolves the provider on its first call and caches it in the provider field
 * for all later calls.
 */
package org.welmevex.traceino.query.api;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.welmevex.traceino.core.api.AbstractExtensionPointFactory;

public class TraceQueryProviderFactory extends AbstractExtensionPointFactory {

	private static final String EXTENSION_POINT_ID = "org.welmevex.traceino.query.provider";
	private static TraceQueryProviderFactory _instance;
	private ITraceQueryProvider provider;

	/**
	 * Singleton Constructor
	 */
	private TraceQueryProviderFactory() {
		super();
	}

	public static TraceQueryProviderFactory getInstance() {
		if (_instance == null) {
			_instance = new TraceQueryProviderFactory();
			_instance.initialize();
		}
		return _instance;
	}

	private void loadExtensions() {
		for (IExtension element : extensions) {
			for (IConfigurationElement e : element.getConfigurationElements()) {
				try {
					// Only the first configuration element creates a provider. Later ones only
					// print a warning naming the class already in use, so contribution order
					// decides which provider is used.
					if (provider == null) {
						provider = (ITraceQueryProvider) e
								.createExecutableExtension("providerClass");
						System.out.println("Registered trace query provider: "
								+ e.getAttribute("name"));
					} else {
						System.err.println("Warning: "
								+ "Multiple trace query provider registered. "
								+ "Using " + provider.getClass().getName() + ".");
					}
				} catch (Exception e1) {
					throw new RuntimeException(e1);
				}
			}
		}

	}

	public ITraceQueryProvider createTraceProvider() {
		if (provider == null) {
			ITraceQueryProvider provider = getAnyExplicitlyRegisteredImplementation(ITraceQueryProvider.class);
			if(provider!=null){
				this.provider = provider;
			}else{
				
			loadExtensions();
			}
		}

		// Reached when neither an explicit registration nor any extension supplied a provider.
		if (provider == null) {
			throw new RuntimeException("No trace query provider registered.");
		}
		
		return provider;
	}

	@Override
	protected String getExtensionPointID() {
		return EXTENSION_POINT_ID;
	}

}
