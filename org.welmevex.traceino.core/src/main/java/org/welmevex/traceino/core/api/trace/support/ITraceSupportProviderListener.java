package org.welmevex.traceino.core.api.trace.support;

import org.eclipse.emf.common.util.URI;

/**
 * This interface provides the methods that are fired when a resource is
 * loaded/loaded by the provider.
 * 
 *
 */
public interface ITraceSupportProviderListener {

  /**
   * This method is fired whenever a resource is to be loaded. Implementors
   * might show progress information.
   * @param resourceURI The URI of the resource that is loaded.
   */
  public void notifyResourceLoad(URI resourceURI);

  /**
   * This method is fired when a resource is loaded successfully.
   * @param resourceURI The URI of the resource that has been loaded.
   */
  public void notifyResourceLoaded(URI resourceURI);

}
