/*
 * Connects trace support to a model repository reached through ExtendedRepositoryHelper. It finds
 * trace link types that reference a metamodel and collects that metamodel's instance models. It
 * filters model elements by constraints and custom properties, finds the traces that link a given
 * element, and commits trace models after a trace is saved or deleted. The query and save/delete
 * methods are synchronized on the instance. They share one lazily created helper and a cache of
 * trace-metamodel checks keyed by URI. The constructor registers the provider for repository
 * notifications, which clear cached resource information and reset the trace selection, and
 * resource load events from the helper are passed on to the base class.
 */
package org.welmevex.traceino.provider.welmevex.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.welmevex.core.lib.notification.INotificationListener;
import org.welmevex.core.lib.notification.NotificationListenerManager;
import org.welmevex.dosgi.repository.descriptor.IncomingReferencesInfo;
import org.welmevex.dosgi.repository.descriptor.OutgoingReferencesInfo;
import org.welmevex.model.tcore.TReference;
import org.welmevex.model.tcore.TTrace;
import org.welmevex.model.tcore.TcorePackage;
import org.welmevex.trace.tools.api.SelectionDispatcher;
import org.welmevex.traceino.core.api.evaluation.EvaluationException;
import org.welmevex.traceino.core.api.evaluation.EvaluationProblem;
import org.welmevex.traceino.core.api.evaluation.constraint.ConstraintEvaluationException;
import org.welmevex.traceino.core.api.evaluation.constraint.ConstraintEvaluatorFactory;
import org.welmevex.traceino.core.api.evaluation.constraint.IConstraintEvaluator;
import org.welmevex.traceino.core.api.evaluation.constraint.IExpression;
import org.welmevex.traceino.core.api.evaluation.custom.AbstractCustomPropertyFilter;
import org.welmevex.traceino.core.api.evaluation.custom.CustomPropertyFilterFactory;
import org.welmevex.traceino.core.api.trace.support.AbstractTraceSupportProvider;
import org.welmevex.traceino.core.api.trace.support.TraceException;
import org.welmevex.traceino.core.api.util.ConstraintValueDescriptor;
import org.welmevex.traceino.core.api.util.TraceinoUtil;
import org.welmevex.traceino.provider.welmevex.IResourceListener;

public class WelmeVexTraceSupportProvider extends AbstractTraceSupportProvider implements 
		INotificationListener, IResourceListener {

	/**
	 * Created on first use by getExtendedRepositoryHelper, which also registers this provider as
	 * the helper's resource listener, so read it only through that getter.
	 */
	private ExtendedRepositoryHelper extendedRepoHelper;
	/**
	 * Maps a metamodel URI string to whether that metamodel contains a TTrace. Only
	 * isTraceMetaModel fills it, and the shown code never removes entries.
	 */
	private final Map<String, Boolean> traceMetaModelChecks = new HashMap<String, Boolean>();

	/**
	 * Creates a new trace support provider for WelmeVex.
	 */
	public WelmeVexTraceSupportProvider() {
		// accessing eINSTANCE registers the trace package
		@SuppressWarnings("unused")
		TcorePackage tPack = TcorePackage.eINSTANCE;
		// Any registration failure becomes an unchecked RuntimeException, so the constructor
		// declares no checked exception.
		try {
			NotificationListenerManager.getNotificationListenerManager().addNotificationListener(this);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Takes the URI of the resource holding the type, so the type must be contained in a resource.
	 * The repository lists every object that references that resource, and the URIs ending in
	 * ".tcore.ecore" are checked out as trace metamodels. Each TTrace in them that has at least
	 * one reference of the type is returned, in reference order and then containment order.
	 */
	public synchronized TTrace[] getTraceLinks(EClass type) throws TraceException {
		List<TTrace> traceLinks = new ArrayList<TTrace>();
		
		URI metamodelURI = type.eResource().getURI();
		
		List<String> traceMetaModelURIS = new ArrayList<String>(); 
		
		try {
			IncomingReferencesInfo[] references = getExtendedRepositoryHelper().getModelIncomingReferences(metamodelURI);
			for (IncomingReferencesInfo reference : references) {
				// Only a suffix match counts: "a.tcore.ecore" is kept, while "a.ecore" and
				// "a.tcore" are skipped.
				if (reference.getReferencingObjectUri().endsWith(".tcore.ecore")) {
					traceMetaModelURIS.add(reference.getReferencingObjectUri());
				}
			}
		} catch (Exception e) {
			throw new TraceException(e);
		}
		
		for (String traceMetaModelURI : traceMetaModelURIS) {
			try {
				// The stored URI is converted to its remote form before checkout, with
				// dependencies loaded as well.
				Resource traceMetaModelResource = getExtendedRepositoryHelper().checkOutMetaModelWithDependencies(
						TraceinoUtil.toRemoteURI(URI.createURI(traceMetaModelURI)));
				TreeIterator<EObject> traceElements = traceMetaModelResource.getAllContents();
				while (traceElements.hasNext()) {
					EObject traceElement = traceElements.next();
					if (traceElement instanceof TTrace) {
						TTrace traceLink = (TTrace) traceElement;
						boolean traceLinkIncludesType = !TraceinoUtil.getTraceReferencesOfType(traceLink, type).isEmpty();
						
						if (traceLinkIncludesType) {
							traceLinks.add(traceLink);
						}
					}
				}
			} catch (Exception e) {
				// A failure in any trace metamodel aborts the whole lookup, so no partial result
				// is returned.
				throw new TraceException(e);
			}
		}
		
		return traceLinks.toArray(new TTrace[traceLinks.size()]);
	}

	/**
	 * Takes the union over all the types. If a trace T references both A and B, the LinkedHashSet
	 * keeps only one copy of T. The result is then sorted by trace name, which must not be null
	 * for the natural-order comparator.
	 */
	public synchronized TTrace[] getTraceLinks(EClass[] types) throws TraceException {
		Set<TTrace> traceLinks = new LinkedHashSet<TTrace>();
		for (EClass type : types) {
			traceLinks.addAll(Arrays.asList(getTraceLinks(type)));
		}
		List<TTrace> sorted = new ArrayList<TTrace>(traceLinks);
		sorted.sort(Comparator.comparing(TTrace::getName));
		return sorted.toArray(new TTrace[sorted.size()]);
	}

	/**
	 * Collects the elements of each model that are of the reference's type. It then narrows them
	 * by the reference's own constraint, an optional constraint given in options
	 * ("filterConstraint" in the language "filterConstraintLang"), and optional custom property
	 * filters ("filterCProperties"). The order of the result follows the model order and then the
	 * containment order.
	 */
	public synchronized EObject[] getModelElements(TReference traceReference, Resource[] models, Map<String, Object> options) throws EvaluationException {
		List<EObject> elementsReturn = new ArrayList<EObject>();
		
		EClass type = (EClass) traceReference.getEType();

		// Only the presence of a key turns a filter on. The key's value is not checked here.
		boolean filterByProperties = options.containsKey("filterCProperties");
		boolean filterByConstraint = options.containsKey("filterConstraint");
		boolean filterByReferenceConstraint = false;

		//load reference constraint
		String constraintValue = traceReference.getConstraint();
		ConstraintValueDescriptor traceReferenceConstraintDescr = null;
		// A null constraint means no reference filtering. A non-null constraint that fails to
		// parse is rejected rather than ignored.
		if (constraintValue != null) {
			traceReferenceConstraintDescr = TraceinoUtil.parseConstraint(constraintValue);
			if (traceReferenceConstraintDescr == null) {
				throw new EvaluationException("Invalid reference constraint: " + constraintValue);
			}
		}
		filterByReferenceConstraint = traceReferenceConstraintDescr != null;
		
		Map<String, Object> customProperties = null;
		AbstractCustomPropertyFilter[] filters = null;
		
		if (filterByProperties) {
			// Expected to map a filter class name to the value passed to that filter's evaluate.
			customProperties = (Map<String, Object>) options.get("filterCProperties");
			filters = CustomPropertyFilterFactory.getInstance().getCustomPropertyFiltersForType(type);
		}
		
		for (Resource model : models) {
			List<EObject> eobjects = new ArrayList<EObject>();
			TreeIterator<EObject> it = model.getAllContents();
			while (it.hasNext()) {
				EObject eobject = it.next();
				if (TraceinoUtil.elementIsKindOf(eobject,type)) {
					eobjects.add(eobject);
				}
			}
			
			// A model with no element of the type adds nothing and skips all evaluation.
			if (!eobjects.isEmpty()) {
	
				// filter by reference constraint
				if (filterByReferenceConstraint) {
					IConstraintEvaluator evaluator = ConstraintEvaluatorFactory.getInstance()
							.createEvaluator(traceReferenceConstraintDescr.getLanguage());
					IExpression expression = evaluator.createExpression(
							type, traceReferenceConstraintDescr.getValue());
					try {
						// The evaluator returns one result per element, in the same order, so
						// result i belongs to eobjects[i]. Only Boolean.TRUE keeps an element, so
						// null or non-Boolean results drop it.
						List<Object> results = evaluator.evaluateExpression(expression, eobjects, true);
						// Pairing results with elements by index needs the two lists to have the
						// same size.
						if (results.size() != eobjects.size()) {
							throw new EvaluationException("Incomplete result obtained for evaluation of expression: " + expression.getExpression());
						} else {
                            int resultIndex = 0;
                            for (Object result : results) {  
                            	if (Boolean.TRUE.equals(result)) {
                            		elementsReturn.add(eobjects.get(resultIndex));
                                }
                            	resultIndex++;
                            }
                        }
					} catch (ConstraintEvaluationException exc) {
						// The problems are printed to standard output before the exception is
						// rethrown to the caller.
						System.out.println(exc.getMessage() + " Problems:");
						EvaluationProblem[] problems = exc.getProblems();
            			if (problems != null) {
            				for (EvaluationProblem problem : problems) {
            					System.out.println(problem.getProblem());
            				}
            			}
						throw exc;
					}
				} else {
					// With no reference constraint, every element of the type in this model is
					// kept.
					elementsReturn.addAll(eobjects);
				}
				
				// filter by plugin constraint
				if (filterByConstraint) {
					String constraintLanguage = (String)options.get("filterConstraintLang");
					IConstraintEvaluator evaluator = ConstraintEvaluatorFactory.getInstance().createEvaluator(constraintLanguage);
					IExpression expression = evaluator.createExpression(type, (String)options.get("filterConstraint"));
					try {
						// Runs over the whole accumulated elementsReturn, not just this model's
						// elements. Elements kept from earlier models are therefore evaluated
						// again for each later model that has elements of the type.
						List<Object> results = evaluator.evaluateExpression(expression, elementsReturn, true);
						if (results.size() != elementsReturn.size()) {
							throw new EvaluationException("Incomplete result obtained for evaluation of expression: " + expression.getExpression());
						} else {
				            int resultIndex = 0;
				            Set<EObject> removeObjects = new HashSet<EObject>(); //used to avoid concurrent modification
				                                                                 //of elementsReturn List 
				            for (Object result : results) {  
				            	// Only an explicit Boolean.FALSE removes an element. A null or
				            	// other result keeps it, which is the reverse of the reference
				            	// constraint's TRUE-only rule.
				            	if (Boolean.FALSE.equals(result)) {
				            		if (elementsReturn.contains(elementsReturn.get(resultIndex))) {
				            			 removeObjects.add(elementsReturn.get(resultIndex));
				            		}
				                }
				            	resultIndex++;
				            }
							
							// Removal happens after the scan, so the index into elementsReturn
							// stays in step with the results while they are read.
							for (EObject removeObject : removeObjects) {
								elementsReturn.remove(removeObject);
							}
				        }
					} catch (ConstraintEvaluationException exc) {
						System.out.println(exc.getMessage() + " Problems:");
						EvaluationProblem[] problems = exc.getProblems();
            			if (problems != null) {
            				for (EvaluationProblem problem : problems) {
            					System.out.println(problem.getProblem());
            				}
            			}
						throw exc;
					}
				}
						
				// filter by custom properties
				if (filterByProperties) {
					// Scans this model's elements of the type. Removal only affects those still in
					// elementsReturn after the constraint filters.
					for (EObject eobject : eobjects) {
						boolean matches = true;
						// An element matches when every filter whose class name is a key in
						// customProperties accepts it with that key's value. Filters without a key
						// have no effect. With {"x.F": 5} and filters F and G, only F runs, with
						// 5, and the first rejection stops all further checks.
						for (AbstractCustomPropertyFilter filter : filters) {
							if (matches) {
								for (String filterClassName : customProperties.keySet()) {
									if (filter.getClass().getName().equals(filterClassName)) {
										Object filterValue = customProperties.get(filterClassName);
										boolean matchesFilter = filter.evaluate(eobject, filterValue);
										if (!matchesFilter) {
											matches = false;
											break;
										}
									}
								}
							} else {
								break;
							}
						}
						// object doesn't match custom property filters
						if (!matches) {
							if (elementsReturn.contains(eobject)) {
								elementsReturn.remove(eobject);
							}
						}
					}
				}
			}
		}
		// An empty models array, or models with no element of the type, give an empty array.
		return elementsReturn.toArray(new EObject[] {});
	}

	/**
	 * The first content of the metamodel must be an EPackage, and its nsURI is used as the lookup
	 * key. Models that reference the metamodel directly are loaded and kept if they are instances
	 * of it. If there are no such models, the metamodel's dependencies are searched: models that
	 * reference each dependency are checked against that dependency instead. Empty contents give
	 * an empty result, and the order comes from a HashSet, so it is not fixed.
	 */
	public synchronized Resource[] getModels(Resource metamodel) throws TraceException {
		Set<Resource> resources = new HashSet<Resource>();

		List<EObject> contents = metamodel.getContents();
		if (!contents.isEmpty()) {
			EPackage rootPackage = (EPackage) contents.get(0);
			URI uri = URI.createURI(rootPackage.getNsURI());
			try {
				IncomingReferencesInfo[] references = getExtendedRepositoryHelper().getModelIncomingReferences(uri);
				if (references.length == 0) {
					OutgoingReferencesInfo[] outgoingReferences = getExtendedRepositoryHelper().getModelDependencies(uri);
					for (OutgoingReferencesInfo outgoingReference : outgoingReferences) {
						String dependency = outgoingReference.getModelUrl();
						// The dependency on the Ecore metamodel itself is skipped, so models
						// referencing Ecore are never gathered this way.
						if (!"http://www.eclipse.org/emf/2002/Ecore".equals(dependency)) {
							IncomingReferencesInfo[] depReferences = getExtendedRepositoryHelper().getModelIncomingReferences(URI.createURI(dependency));						
							for (IncomingReferencesInfo depReference : depReferences) {
								Resource depMetaModel = getExtendedRepositoryHelper().checkOutMetaModelWithDependencies(URI.createURI(dependency));								
								URI resourceURI = URI.createURI(depReference.getReferencingObjectUri());								
								Resource depModel = getExtendedRepositoryHelper().loadModel(resourceURI);
								
								boolean isInstance = TraceinoUtil.isModelInstanceOfMetaModel(depModel, depMetaModel);
								if (isInstance) {
									resources.add(depModel);
								}
							}							
						}
					}
				} else {
					for (IncomingReferencesInfo reference : references) {
						URI resourceURI = URI.createURI(reference.getReferencingObjectUri());
						Resource model = getExtendedRepositoryHelper().loadModel(resourceURI);
						
						boolean isInstance = TraceinoUtil.isModelInstanceOfMetaModel(model, metamodel);
						if (isInstance) {
							resources.add(model);
						}
					}
				}
			} catch (Exception e) {
				throw new TraceException(e);
			}
		}

		return resources.toArray(new Resource[resources.size()]);
	}

	/**
	 * Works out the element's remote resource URI, asks the repository which objects reference it,
	 * and keeps only the references whose type lies in a trace metamodel. It checks out each such
	 * trace model and returns the traces that link the element. The result is a set, so a trace
	 * reached twice appears once.
	 */
	public synchronized EObject[] getTracesToElement(EObject element) throws TraceException {
		Set<EObject> tracesToElement = new HashSet<EObject>();

		URI resourceURI = element.eResource().getURI();
		
		URI uri = TraceinoUtil.toRemoteURI(resourceURI);
		// For a local resource that is not yet in the resource set under its remote URI, the
		// remote URI is mapped to the local one. This happens only when no mapping exists and the
		// repository reports the remote URI as existing for the argument "-1". Resolving the
		// remote URI then reaches the local resource.
		if (!TraceinoUtil.isRemoteURI(resourceURI)) {
			ResourceSet resourceSet = element.eResource().getResourceSet();
			if (!TraceinoUtil.resourceSetContainsResourceWithURI(resourceSet, uri)) {
				Map<URI, URI> uriMap = resourceSet.getURIConverter().getURIMap();
				try {
					if (!uriMap.containsKey(uri) && getExtendedRepositoryHelper().getRepository().exists(getExtendedRepositoryHelper().getSession(), uri, "-1")) {
						uriMap.put(uri, resourceURI);
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		
		IncomingReferencesInfo[] incomingReferences;
		try {
			incomingReferences = getExtendedRepositoryHelper().getModelIncomingReferences(uri);
		} catch (Exception e) {
			throw new TraceException(e);
		}
		
		for (IncomingReferencesInfo reference : incomingReferences) {
			URI typeURI = URI.createURI(reference.getObjectTypeUri());
			// Removes the fragment, so a type URI such as "m.ecore#//Link" becomes "m.ecore", the
			// metamodel that defines the referencing object's type.
			URI modelURI = typeURI.trimFragment();
			
			if (isTraceMetaModel(modelURI)) {
				try {
					URI traceModelURI = URI.createURI(reference.getReferencingObjectUri());
					Resource traceModel = getExtendedRepositoryHelper().checkoutModelWithDependencies(traceModelURI);
					
					// find all trace elements and check if their target contains element
					TreeIterator<EObject> contentsIterator = traceModel.getAllContents();
					while (contentsIterator.hasNext()) {
						EObject traceModelElement = contentsIterator.next();
						if (TraceinoUtil.isTrace(traceModelElement)) {
							if (TraceinoUtil.isElementLinkedByTrace(traceModelElement, element)) {
								tracesToElement.add(traceModelElement);
							}
						}
					}
				} catch (Exception e) {
					throw new TraceException(e);
				}
			}
		}
		
		return tracesToElement.toArray(new EObject[tracesToElement.size()]);
	}
	
	/**
	 * Returns the models that reference the given trace metamodel and are instances of it. The
	 * metamodel is loaded only when at least one reference exists, and with none the result is
	 * empty.
	 */
	public synchronized Resource[] getTraceModels(URI traceMetaModelURI) throws TraceException {
		List<Resource> traceModels = new ArrayList<Resource>();
		try {
			IncomingReferencesInfo[] incomingRefs = getExtendedRepositoryHelper().getModelIncomingReferences(traceMetaModelURI);
			if (incomingRefs.length > 0) {
				Resource traceMetaModel = getExtendedRepositoryHelper().loadModel(traceMetaModelURI);
				for (IncomingReferencesInfo incomingRef : incomingRefs) {
					URI traceModelURI = URI.createURI(incomingRef.getReferencingObjectUri());
					Resource traceModel = getExtendedRepositoryHelper().loadModel(traceModelURI);
					if (TraceinoUtil.isModelInstanceOfMetaModel(traceModel, traceMetaModel))  {
						traceModels.add(traceModel);
					}
				}
			}
		} catch (Exception e) {
			throw new TraceException(e);
		}
		return traceModels.toArray(new Resource[traceModels.size()]);
	}
	
	/**
	 * Not synchronized itself. It is reached from the synchronized methods and also from
	 * notification.
	 */
	private ExtendedRepositoryHelper getExtendedRepositoryHelper() {
		if (extendedRepoHelper == null) {
			extendedRepoHelper = new ExtendedRepositoryHelper();
			extendedRepoHelper.addResourceListener(this);
		}
		return extendedRepoHelper;
	}
	
	/**
	 * The result is cached per URI string, and the scan stops at the first TTrace found. A load
	 * failure throws without caching, so a later call tries again.
	 */
	public synchronized boolean isTraceMetaModel(URI metaModelURI) throws TraceException {
		if (!traceMetaModelChecks.containsKey(metaModelURI.toString())) {
			try {
				Resource metaModelResource = getExtendedRepositoryHelper().loadModel(metaModelURI);
				boolean isTraceMetaModel = false;
				TreeIterator<EObject> contentsIterator = metaModelResource.getAllContents();
				while (!isTraceMetaModel && contentsIterator.hasNext()) {
					EObject element = contentsIterator.next();
					if (element instanceof TTrace) {
						isTraceMetaModel = true; 
					}
				}
				traceMetaModelChecks.put(metaModelURI.toString(), isTraceMetaModel);
			} catch (Exception e) {
				throw new TraceException(e);
			}
		}
		return traceMetaModelChecks.get(metaModelURI.toString());
	}
	
	public synchronized ResourceSet getResourceSet() {
		return getExtendedRepositoryHelper().getResourceSet();
	}

	/**
	 * For each trace reference of the trace's class, which must be a TTrace, it turns the local
	 * resource URI of every linked element into its remote form. This changes the URI of the whole
	 * resource for everyone who holds it, so cross-resource links from the trace use remote URIs
	 * when the trace model is saved.
	 */
	private static void _ensureTraceReferenceAreRemote(EObject trace) {
		Set<TReference> traceReferences = TraceinoUtil.getAllTraceReferences((TTrace) trace.eClass());
		for (TReference tReference : traceReferences) {
			for (EObject element : TraceinoUtil.getTraceReferenceLinkedElements(trace, tReference)) {
				URI resourceURI = element.eResource().getURI();
				if (!TraceinoUtil.isRemoteURI(resourceURI)) {
					element.eResource().setURI(TraceinoUtil.toRemoteURI(resourceURI));
				}
			}
		}
	}

	/**
	 * Requires a trace element contained in a resource. Anything else causes a TraceException
	 * before any change is made.
	 */
	private static void _ensureTraceIsInTraceResource(EObject trace) throws TraceException {
		if (!TraceinoUtil.isTrace(trace)) {
			throw new TraceException("Element is not a trace: " + trace);
		}
		Resource traceModel = trace.eResource();
		if (traceModel == null) {
			throw new TraceException("Trace is not contained in trace model: " + trace);
		}
	}

	/**
	 * Runs the deletion inside executeOperationOnResourceSet and then checks in the whole trace
	 * model. A failure during the change is wrapped as a RuntimeException, and a failure during
	 * check-in as a TraceException.
	 */
	public synchronized void deleteTrace(final EObject trace) throws TraceException {
		_ensureTraceIsInTraceResource(trace);
		// Captured before deletion, because EcoreUtil.delete detaches the trace and leaves
		// eResource returning null afterwards.
		final Resource traceModel = trace.eResource();
		try {
			TraceinoUtil.executeOperationOnResourceSet(traceModel.getResourceSet(), new Runnable() {
				@Override
				public void run() {
					EcoreUtil.delete(trace);
					
					// make the references of the remaining traces remote
					TreeIterator<EObject> traceModelIterator = traceModel.getAllContents();
					// Every remaining trace in the model gets remote references, not only the
					// neighbours of the deleted one.
					while (traceModelIterator.hasNext()) {
						EObject traceModelElement = traceModelIterator.next();
						if (TraceinoUtil.isTrace(traceModelElement)) {
							_ensureTraceReferenceAreRemote(traceModelElement);
						}
					}
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		} 
		
		try {
			// commit
			getExtendedRepositoryHelper().getRepository().checkInModel(getExtendedRepositoryHelper().getSession(), traceModel,
					Collections.EMPTY_MAP, "traceino delete trace commit");
		} catch (Exception e) {
			throw new TraceException(e);
		}
	}

	/**
	 * Makes the trace's linked resources remote inside executeOperationOnResourceSet and then
	 * checks in the whole containing trace model.
	 */
	public synchronized void saveTrace(final EObject trace) throws TraceException {
		_ensureTraceIsInTraceResource(trace);

		final Resource traceModel = trace.eResource();
		try {
			TraceinoUtil.executeOperationOnResourceSet(traceModel.getResourceSet(), new Runnable() {
				@Override
				public void run() {
					_ensureTraceReferenceAreRemote(trace);
				}
			});
		} catch (Exception e) {
			throw new TraceException(e);
		} 

		try {
			// commit
			getExtendedRepositoryHelper().getRepository().checkInModel(getExtendedRepositoryHelper().getSession(), traceModel,
					Collections.EMPTY_MAP, "traceino save trace commit");
		} catch (Exception e) {
			throw new TraceException(e);
		}
	}
	
	/**
	 * A change made by this provider's own session is detected by comparing session ids, so
	 * sessionID must not be null. A change to a dependency model does not clear the selection or
	 * trigger reselection. Only a change from another session to a non-dependency model clears the
	 * selection.
	 */
	public void notification(String url, String mode, String user, String sessionID) {
		String ownSessionID = getExtendedRepositoryHelper().getSession().getId();
		boolean ownUpdate = sessionID.equals(ownSessionID);
		
		URI uri = URI.createURI(url);
		SelectionDispatcher.getInstance().getSelectedTraceSet();
		
		boolean isDependencyModel = ExtendedRepositoryHelper.isDependenciesModelURI(uri);
		boolean refreshUI = !isDependencyModel && !ownUpdate;
		
		// If the selected trace model changes then the selection is no longer valid
		if (refreshUI) {
			SelectionDispatcher.getInstance().setSelectedTraceSet(null);
		}
		
		// The last argument is false only for this session's own change to a non-dependency model,
		// and true for dependency models and for changes from other sessions.
		if (!isDependencyModel && ownUpdate) {
			getExtendedRepositoryHelper().destroyResourceInformation(mode, uri, false);
		} else {
			getExtendedRepositoryHelper().destroyResourceInformation(mode, uri, true);
		}

		// Reselection runs for every non-dependency change, including this session's own commits.
		if (!isDependencyModel) {
			System.out.println("Refreshing UI since resource \"" + url + "\" has changed.");

			SelectionDispatcher.getInstance().reselectElement();
		}
	}

	/**
	 * This notification type is accepted and ignored.
	 */
	public void commitChangeModelNotification(String modelUri, String messageID, String changeModelContent) { /* nothing to do */ }

	/**
	 * Load events from the repository helper are passed on unchanged through the base class event
	 * methods.
	 */
	@Override
	public void notifyResourceLoad(URI resourceURI) {
		fireResourceLoadEvent(resourceURI);
	}

	@Override
	public void notifyResourceLoaded(URI resourceURI) {
		fireResourceLoadedEvent(resourceURI);
	}
}
