package org.welmevex.traceino.provider.welmevex.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.welmevex.core.lib.IRepositoryHelper;
import org.welmevex.desktop.auth.api.UserSessionHelper;
import org.welmevex.dosgi.repository.descriptor.IncomingReferencesInfo;
import org.welmevex.dosgi.repository.descriptor.OutgoingReferencesInfo;
import org.welmevex.dosgi.repository.descriptor.Session;
import org.welmevex.traceino.core.api.util.TraceinoUtil;
import org.welmevex.traceino.provider.welmevex.IResourceListener;

/**
 * Access to the WelmeVex model repository through the current user session: models are loaded
 * (checked out) into the session's resource set, in which repository URIs resolve.
 */
public class ExtendedRepositoryHelper {

	private static final String HEAD_REVISION = "-1";

	private final List<IResourceListener> resourceListeners = new ArrayList<IResourceListener>();

	public IRepositoryHelper getRepository() {
		return UserSessionHelper.getInstance().getRepositoryHelper();
	}

	public Session getSession() {
		return UserSessionHelper.getInstance().getSession();
	}

	public ResourceSet getResourceSet() {
		return UserSessionHelper.getInstance().getResourceSet();
	}

	public void addResourceListener(IResourceListener listener) {
		resourceListeners.add(listener);
	}

	/**
	 * Returns the model from the session's resource set, loading it first if needed.
	 */
	public Resource loadModel(URI uri) {
		Resource model = getResourceSet().getResource(uri, false);
		if (model == null || !model.isLoaded()) {
			for (IResourceListener listener : resourceListeners) {
				listener.notifyResourceLoad(uri);
			}
			model = getResourceSet().getResource(uri, true);
			for (IResourceListener listener : resourceListeners) {
				listener.notifyResourceLoaded(uri);
			}
		}
		return model;
	}

	/**
	 * Loads the model after the stored metamodels it depends on.
	 */
	public Resource checkoutModelWithDependencies(URI uri) {
		return checkout(uri, false, new HashSet<URI>());
	}

	/**
	 * Loads the metamodel after the stored metamodels it depends on, and registers their packages
	 * in the session's resource set.
	 */
	public Resource checkOutMetaModelWithDependencies(URI uri) {
		return checkout(uri, true, new HashSet<URI>());
	}

	private Resource checkout(URI uri, boolean metaModel, Set<URI> checkedOut) {
		checkedOut.add(uri);
		for (OutgoingReferencesInfo dependency : getModelDependencies(uri)) {
			URI dependencyURI = URI.createURI(dependency.getModelUrl());
			if ("ecore".equals(dependencyURI.fileExtension()) && !checkedOut.contains(dependencyURI)
					&& getRepository().exists(getSession(), dependencyURI, HEAD_REVISION)) {
				checkout(dependencyURI, true, checkedOut);
			}
		}
		Resource model = loadModel(uri);
		if (metaModel) {
			for (EPackage pkg : TraceinoUtil.getPackagesOfMetaModel(model)) {
				getResourceSet().getPackageRegistry().put(pkg.getNsURI(), pkg);
			}
		}
		return model;
	}

	/**
	 * The stored models referring to the model or metamodel (by location or namespace URI).
	 */
	public IncomingReferencesInfo[] getModelIncomingReferences(URI uri) {
		return getRepository().getIncomingReferences(getSession(), uri, HEAD_REVISION);
	}

	/**
	 * The models and metamodels the stored model refers to.
	 */
	public OutgoingReferencesInfo[] getModelDependencies(URI uri) {
		return getRepository().getOutgoingReferences(getSession(), uri, HEAD_REVISION);
	}

	/**
	 * Forgets the loaded state of a model the repository reports changed (mode), so that the next
	 * access reads it again when unload is set.
	 */
	public void destroyResourceInformation(String mode, URI uri, boolean unload) {
		Resource model = getResourceSet().getResource(uri, false);
		if (model != null && unload) {
			model.unload();
			getResourceSet().getResources().remove(model);
		}
	}

	public static boolean isDependenciesModelURI(URI uri) {
		return "dependencies".equals(uri.fileExtension());
	}
}
