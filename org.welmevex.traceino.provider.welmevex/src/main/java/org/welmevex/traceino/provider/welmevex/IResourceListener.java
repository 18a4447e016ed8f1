package org.welmevex.traceino.provider.welmevex;

import org.eclipse.emf.common.util.URI;

/**
 * Hears the repository helper load resources: once before a resource is loaded and once after it
 * has been loaded.
 */
public interface IResourceListener {

	public void notifyResourceLoad(URI resourceURI);

	public void notifyResourceLoaded(URI resourceURI);
}
