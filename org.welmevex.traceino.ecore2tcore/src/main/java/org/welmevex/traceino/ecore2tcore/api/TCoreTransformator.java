/*
 * Runs a QVT Operational transform, loaded from a plugin path, over the root objects of one
 * resource and copies its output into a second resource only when the run reports OK.
 */
package org.welmevex.traceino.ecore2tcore.api;

import java.io.IOException;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.m2m.qvt.oml.BasicModelExtent;
import org.eclipse.m2m.qvt.oml.ExecutionContextImpl;
import org.eclipse.m2m.qvt.oml.ExecutionDiagnostic;
import org.eclipse.m2m.qvt.oml.ModelExtent;
import org.eclipse.m2m.qvt.oml.TransformationExecutor;

public class TCoreTransformator {
	
	/**
	 * The path is resolved inside the platform plugin space, so the transform must ship in that
	 * bundle.
	 */
	private static final URI transformationURI = URI
			.createPlatformPluginURI(
					"/org.welmevex.traceino.ecore2tcore/transforms/Ecore2Tcore.qvto",
					true);
	
	public static Diagnostic transform(Resource tcoreApplicationResource, Resource tcoreResource) throws IOException {
		// transformation execution for QVT Operational
		TransformationExecutor executor = new TransformationExecutor(
				transformationURI);
		ModelExtent input = new BasicModelExtent(tcoreApplicationResource.getContents());
		ModelExtent output = new BasicModelExtent();
		ExecutionContextImpl context = new ExecutionContextImpl();
		ExecutionDiagnostic result = executor.execute(context, input, output);
		
		// replace the target contents only on a successful run
		if (result.getSeverity() == Diagnostic.OK) {
			EList<EObject> contents = tcoreResource.getContents();
			// Clearing first makes this a full replacement rather than an append to earlier
			// output.
			contents.clear();
			contents.addAll(output.getContents());
		}
		
		// Failed runs do not throw, so callers must check this severity themselves.
		return (result);
	}
}
