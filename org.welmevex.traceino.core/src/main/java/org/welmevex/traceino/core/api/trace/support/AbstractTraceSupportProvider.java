package org.welmevex.traceino.core.api.trace.support;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.welmevex.model.tcore.TReference;
import org.welmevex.model.tcore.TTrace;
import org.welmevex.traceino.core.api.evaluation.EvaluationException;

/**
 * Base for the single trace backend; holds listeners and declares lookup, load, delete and save of
 * trace links and models.
 */
public abstract class AbstractTraceSupportProvider {

  // Properties
  public final static String PROP_NAME = "name";

  // Filter constraint made available to the trace support provider
  public final static String FILTER_CONSTRAINT = "filterConstraint";
  /**
   * Key for the language the filter constraint is written in, paired with FILTER_CONSTRAINT.
   */
  public final static String FILTER_CONSTRAINT_LANGUAGE = "filterConstraintLang";
  /**
   * Key for extra provider-specific filter properties.
   */
  public final static String FILTER_CUSTOM_PROPERTIES = "filterCProperties";
  
  /**
   * A HashSet, so adding the same listener twice registers it once, and the order of notification
   * is not defined.
   */
  protected Set<ITraceSupportProviderListener> listeners = new HashSet<ITraceSupportProviderListener>();

  /**
   * This method adds a new listener to the trace support provider.
   * 
   * @param listener
   *          A new {@link ITraceSupportProviderListener} that is fired when a
   *          resource is loaded or loaded successfully.
   */
  public void addListener(ITraceSupportProviderListener listener) {
    listeners.add(listener);
  }

  /**
   * This method removes the listener listener.
   * 
   * @param listener
   *          The listener to remove.
   */
  public void removeListener(ITraceSupportProviderListener listener) {
    // The contains check is not needed for correctness; removing an absent listener does nothing.
    if (listeners.contains(listener)) {
      listeners.remove(listener);
    }
  }

  protected void fireResourceLoadEvent(URI resourceURI) {
    // Listeners are called on the caller's thread; if one throws, the rest are skipped and the
    // exception reaches the caller. Adding or removing a listener from inside a callback can break
    // the iteration.
    for (ITraceSupportProviderListener l : listeners) {
      l.notifyResourceLoad(resourceURI);
    }
  }

  /**
   * Meant to follow fireResourceLoadEvent for the same URI once loading succeeds.
   */
  protected void fireResourceLoadedEvent(URI resourceURI) {
    for (ITraceSupportProviderListener l : listeners) {
      l.notifyResourceLoaded(resourceURI);
    }
  }

  /**
   * This method returns an array of all available trace links, that refer to the
   * type by their primary scope.
   * 
   * @param eclass
   *          The type of element for which trace links are returned.
   * @return {@link TTrace}[] containing the available traces sorted by their
   *         name.
   * @throws TraceException
   *           If loading failed, the trace container is unreachable or a
   *           security exception occurred.
   */
  public abstract TTrace[] getTraceLinks(EClass eclass) throws TraceException;
  
  /**
   * This method returns an array of all available trace links, that refer to the
   * type by any of their primary declaration scopes.
   * 
   * @param eclasses
   *          The types of element for which trace links are returned.
   * @return {@link TTrace}[] containing the available traces sorted by their
   *         name.
   * @throws TraceException
   *           If loading failed, the trace container is unreachable or a
   *           security exception occurred.
   */
  public abstract TTrace[] getTraceLinks(EClass[] eclasses) throws TraceException;

  /**
   * Returns all model elements located by the specified Reference in the
   * specified resources or null if no matching elements are found.
   * 
   * @param reference Specification where the model elements are located (or should be located, at least).
   * @param resources The resources to search for the model elements from.
   * @param expressionOptions Optional parameter to be injected into the expression to further change its evaluation. This is reflectively applied allowing the resource provider to specify any required parameters in its expression.
   * @return {@link EObject}[] instance.
   * @throws EvaluationException If model elements could not be located in the specified resources.
   * 
   */
  public abstract EObject[] getModelElements(TReference reference, Resource[] resources, Map<String, Object> expressionOptions) throws EvaluationException;

  /**
   * This method returns the models managed by the currently active trace, that
   * are declared as primary refering model.
   * 
   * @param traceLink
   *          The trace link {@link Resource} for which to retrieve the models.
   * @return An array of {@link Resource} instances for the currently used
   *         trace link.
   * @throws TraceException
   *           If loading failed, the trace container is unreachable or a
   *           security exception occurred.
   */
  public abstract Resource[] getModels(Resource traceLink) throws TraceException;

  /**
   * This method returns all traces where the element is embedded as part of one
   * of the trace link's match elements.
   * 
   * @param element
   *          The element for which to look up the traces.
   * @return Array of traces that reference the element as part of the match
   *         link list.
   * @throws TraceException
   *           If an error occurred while retrieving the traces.
   */
  public abstract EObject[] getTracesToElement(EObject element) throws TraceException;

  /**
   * This method returns the trace resource where the trace is located.
   * 
   * @param trace
   *          The {@link URI} for which to return the trace resources.
   * @return An array of trace resources.
   * @throws TraceException
   *           If the resource cannot be extracted.
   */
  public abstract Resource[] getTraceModels(URI trace) throws TraceException;

  /**
   * This method deletes the trace provided by the trace reference.
   * 
   * @param trace Trace reference to match elements to delete.
   * @throws TraceException
   *           If the deletion failed.
   */
  public abstract void deleteTrace(EObject trace) throws TraceException;

  /**
   * This method saves the trace link.
   * 
   * @param traceLink
   *          The trace link model to save.
   * @throws TraceException
   *           If the save failed.
   */
  public abstract void saveTrace(EObject traceLink) throws TraceException;

  /**
   * Returns the underlying resource set for handling trace elements.
   * 
   * @return {@link ResourceSet} instance.
   */
  public abstract ResourceSet getResourceSet();

}
