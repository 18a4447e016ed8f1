/*
 * Wraps a ResourceSet and forwards every call to it, except that getResource first asks an
 * optional related resource set when TraceinoUtil.resourceSetContainsResourceWithURI reports it
 * for the URI. New resources, the resources list and all registries remain those of the wrapped
 * set, so resources served from the related set are not listed by getResources.
 * setRelatedResourceSet may be called at any time; until then, or after passing null, lookups go
 * straight to the wrapped set.
 */
package org.welmevex.traceino.traceapplication.ui;

import java.util.Map;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.welmevex.traceino.core.api.util.TraceinoUtil;

public class TraceinoResourceSet implements ResourceSet {

  /**
   * Wrapped set that receives every call, including createResource.
   */
  private ResourceSet rs;

  /**
   * Optional; consulted only by getResource.
   */
  private ResourceSet relatedRs;

  public TraceinoResourceSet(ResourceSet rs) {
    this.rs = rs;
  }

  public EList<Adapter> eAdapters() {
    return rs.eAdapters();
  }

  public boolean eDeliver() {
    return rs.eDeliver();
  }

  public void eSetDeliver(boolean deliver) {
    rs.eSetDeliver(deliver);
  }

  public void eNotify(Notification notification) {
    rs.eNotify(notification);
  }

  public EList<Resource> getResources() {
    return rs.getResources();
  }

  public TreeIterator<Notifier> getAllContents() {
    return rs.getAllContents();
  }

  public EList<AdapterFactory> getAdapterFactories() {
    return rs.getAdapterFactories();
  }

  public Map<Object, Object> getLoadOptions() {
    return rs.getLoadOptions();
  }

  public EObject getEObject(URI uri, boolean loadOnDemand) {
    return rs.getEObject(uri, loadOnDemand);
  }

  public Resource getResource(URI uri, boolean loadOnDemand) {
    // When the related set matches, the wrapped set is not consulted at all, and with loadOnDemand
    // true the related set may load the resource itself.
    if (relatedRs != null && TraceinoUtil.resourceSetContainsResourceWithURI(relatedRs, uri)) {
      return relatedRs.getResource(uri, loadOnDemand);
    }
    return rs.getResource(uri, loadOnDemand);
  }

  /**
   * Always creates in the wrapped set, even if the related set already holds a resource with this
   * URI.
   */
  public Resource createResource(URI uri) {
    return rs.createResource(uri);
  }

  public Resource createResource(URI uri, String contentType) {
    return rs.createResource(uri, contentType);
  }

  public Resource.Factory.Registry getResourceFactoryRegistry() {
    return rs.getResourceFactoryRegistry();
  }

  public void setResourceFactoryRegistry(Resource.Factory.Registry resourceFactoryRegistry) {
    rs.setResourceFactoryRegistry(resourceFactoryRegistry);
  }

  public URIConverter getURIConverter() {
    return rs.getURIConverter();
  }

  public void setURIConverter(URIConverter converter) {
    rs.setURIConverter(converter);
  }

  public EPackage.Registry getPackageRegistry() {
    return rs.getPackageRegistry();
  }

  public void setPackageRegistry(EPackage.Registry packageRegistry) {
    rs.setPackageRegistry(packageRegistry);
  }

  public void setRelatedResourceSet(ResourceSet relatedRs) {
    this.relatedRs = relatedRs;
  }

}
