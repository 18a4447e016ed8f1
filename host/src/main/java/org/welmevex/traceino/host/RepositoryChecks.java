/*
 * Checks that the trace support factory returns the expected provider class and that the
 * namespace-aware query provider counts model instances stored under a repository URI. The second
 * check uses the session's shared resource set to write a small metamodel under NAMESPACE and a
 * model one folder deeper. It then expects all() of the new class within NAMESPACE to find exactly
 * the one Item.
 */
package org.welmevex.traceino.host;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.welmevex.desktop.auth.api.UserSessionHelper;
import org.welmevex.traceino.core.api.trace.support.TraceSupportProviderFactory;
import org.welmevex.traceino.provider.welmevex.api.WelmeVexTraceSupportProvider;
import org.welmevex.traceino.query.api.INamespaceAwareTraceQueryProvider;
import org.welmevex.traceino.query.api.TraceQueryProviderFactory;

/**
 * The trace support and trace query providers that the plug-ins contribute, over the repository folder
 * (HostRunTest sets traceino.repository.dir to one in the check run's folder).
 */
public class RepositoryChecks {

	private static final URI NAMESPACE = URI.createURI("http://host-check/models");

	public void checkTraceSupportProviderFromRegistry() {
		Object provider = TraceSupportProviderFactory.getInstance().createTraceSupportProvider();
		if (!(provider instanceof WelmeVexTraceSupportProvider)) {
			throw new AssertionError("trace support provider is " + provider);
		}
	}

	public void checkQueryWithinRepositoryNamespace() throws Exception {
		// The shared session resource set is used so that both resources are created and saved
		// through the same session.
		ResourceSet rs = UserSessionHelper.getInstance().getResourceSet();
		EPackage pkg = EcoreFactory.eINSTANCE.createEPackage();
		pkg.setName("check");
		pkg.setNsPrefix("check");
		pkg.setNsURI("http://host-check/check");
		EClass item = EcoreFactory.eINSTANCE.createEClass();
		item.setName("Item");
		pkg.getEClassifiers().add(item);
		Resource metamodel = rs.createResource(NAMESPACE.appendSegment("check.ecore"));
		metamodel.getContents().add(pkg);
		metamodel.save(null);
		// The model lies in a sub folder, so the expected count of 1 also requires the namespace
		// query to look below its top folder.
		Resource model = rs.createResource(NAMESPACE.appendSegment("sub").appendSegment("items.xmi"));
		model.getContents().add(EcoreUtil.create(item));
		model.save(null);

		INamespaceAwareTraceQueryProvider provider = (INamespaceAwareTraceQueryProvider) TraceQueryProviderFactory.getInstance()
				.createTraceProvider();
		// Exactly one Item exists, the one created just above; a count of 0, or of more than 1,
		// fails the check.
		int found = provider.withinNameSpace(NAMESPACE).all(item).getSize();
		if (found != 1) {
			throw new AssertionError("found " + found + " items");
		}
	}
}
