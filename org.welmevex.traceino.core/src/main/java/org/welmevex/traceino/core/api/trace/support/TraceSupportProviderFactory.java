package org.welmevex.traceino.core.api.trace.support;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.welmevex.traceino.core.api.AbstractExtensionPointFactory;
import org.welmevex.traceino.core.api.TraceinoException;

/**
 * Factory for getting the single provider for traces.
 * 
 * 
 */
public class TraceSupportProviderFactory extends AbstractExtensionPointFactory {

  private static final String EXTENSION_POINT_ID = "org.welmevex.traceino.tracesupport.provider";

  private static TraceSupportProviderFactory _instance;

  /**
   * Created once and then reused; later registrations are ignored after the first call.
   */
  private AbstractTraceSupportProvider provider;

  /**
   * Constructs a new TraceSupportProviderFactory instance.
   */
  private TraceSupportProviderFactory() {
  }

  /**
   * Returns the single instance of the trace support provider factory.
   * 
   * @return The instance of the {@link TraceSupportProviderFactory}.
   */
  public static TraceSupportProviderFactory getInstance() {
    if (_instance == null) {
      _instance = new TraceSupportProviderFactory();
      _instance.initialize();
    }
    return _instance;
  }

  /**
   * Returns the single trace support provider. If it is not yet instantiated
   * using the Eclipse extension registry.
   * 
   * @return An instance of the trace support provider.
   * @throws RuntimeException
   *           if no trace support provider is registered.
   */
  public AbstractTraceSupportProvider createTraceSupportProvider() {
    if (provider == null) {
      // An explicitly registered implementation takes precedence over the extension registry.
      AbstractTraceSupportProvider prov = this.getAnyExplicitlyRegisteredImplementation(AbstractTraceSupportProvider.class);
      if (prov != null) {
        this.provider = prov;
      } else {
        try {
          this.provider = _createTraceSupportProvider();
        } catch (TraceinoException e) {
          // Checked failures are wrapped so callers see only a RuntimeException.
          throw new RuntimeException(e);
        }
      }
    }
    return provider;
  }

  private AbstractTraceSupportProvider _createTraceSupportProvider() throws TraceinoException {
    AbstractTraceSupportProvider provider = null;
    for (IExtension e : extensions) {
      for (IConfigurationElement c : e.getConfigurationElements()) {
        try {
          // The first configuration element wins, and later ones only print a warning. The warning
          // names the later element but the class of the provider that is kept.
          if (provider == null) {
            provider = (AbstractTraceSupportProvider) c.createExecutableExtension("providerClass");
          } else {
            System.err.println("Warning: Multiple trace provider implementations registered. Using: " + c.getAttribute("name") + "[" + provider.getClass().getName() + "]");
          }
        } catch (Exception e1) {
          // Any creation failure aborts the search even if a later extension would work.
          throw new TraceinoException(e1);
        }
      }
    }
    if (provider == null) {
      throw new TraceinoException("No trace provider registered.");
    }
    return provider;
  }

  @Override
  protected String getExtensionPointID() {
    return EXTENSION_POINT_ID;
  }

}
