/*
 * Stand-in for QVT Operational's TransformationExecutor (org.eclipse.m2m.qvt.oml, not served anywhere
 * reachable, and no served package runs QVTo). There is no QVTo engine here: execute reads the
 * transformation file its URI names (platform:/plugin/<bundle>/<path> through the running platform's
 * bundle, or on a plain class path through URIConverter.URI_MAP or the class loader) and, when it is
 * the one transformation this project ships, Ecore2Tcore (transforms/Ecore2Tcore.qvto: trace
 * application model to trace metamodel), carries out that transformation's mappings in Java. Any
 * other transformation, or a file that cannot be read, ends in an error diagnostic. The trace
 * application model is read reflectively by feature name; the result is built with Ecore and the
 * tcore metamodel.
 */
package org.eclipse.m2m.qvt.oml;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.ENamedElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.osgi.framework.Bundle;
import org.welmevex.model.tcore.TDirection;
import org.welmevex.model.tcore.TReference;
import org.welmevex.model.tcore.TTrace;

public class TransformationExecutor {

	private static final Pattern HEADER = Pattern.compile("^\\s*transformation\\s+(\\w+)", Pattern.MULTILINE);

	private final URI uri;

	public TransformationExecutor(URI uri) {
		this.uri = uri;
	}

	/** Runs the transformation on the extents: the input model first, then the output model. */
	public ExecutionDiagnostic execute(ExecutionContextImpl context, ModelExtent... extents) {
		String text;
		try {
			text = read();
		} catch (IOException e) {
			return new ExecutionDiagnostic(Diagnostic.ERROR, "Cannot read transformation " + uri + ": " + e.getMessage());
		}
		Matcher header = HEADER.matcher(text);
		String name = header.find() ? header.group(1) : null;
		if (!"Ecore2Tcore".equals(name)) {
			return new ExecutionDiagnostic(Diagnostic.ERROR, "No QVTo engine for transformation " + name + " (" + uri + ")");
		}
		if (extents.length != 2) {
			return new ExecutionDiagnostic(Diagnostic.ERROR, "Ecore2Tcore takes 2 models, got " + extents.length);
		}
		// main(): each TraceModelApplication root maps to a trace package, its directions to TDirections
		for (EObject root : extents[0].getContents()) {
			if (root.eClass().getEStructuralFeature("traceApplications") != null) {
				extents[1].getContents().add(toTracePackage(root));
				for (EObject direction : list(root, "directions")) {
					TDirection tDirection = new TDirection();
					tDirection.setName((String) get(direction, "name"));
					extents[1].getContents().add(tDirection);
				}
			}
		}
		return new ExecutionDiagnostic(Diagnostic.OK, "OK");
	}

	private String read() throws IOException {
		URI resolved = URIConverter.INSTANCE.normalize(uri);
		InputStream in;
		if (resolved.isPlatformPlugin()) {
			String entry = String.join("/", resolved.segmentsList().subList(2, resolved.segmentCount()));
			URL url;
			if (Platform.isRunning()) {
				Bundle bundle = Platform.getBundle(resolved.segment(1));
				url = bundle == null ? null : bundle.getEntry(entry);
			} else {
				url = TransformationExecutor.class.getClassLoader().getResource(entry);
			}
			if (url == null) {
				throw new FileNotFoundException(resolved.toString());
			}
			in = url.openStream();
		} else {
			in = URIConverter.INSTANCE.createInputStream(resolved);
		}
		try (InputStream stream = in) {
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** mapping TraceModelApplication::toTracePackage(): named after the package of the traced classes. */
	private static EPackage toTracePackage(EObject model) {
		List<EObject> applications = list(model, "traceApplications");
		EPackage traced = applications.isEmpty() ? null : ((EClass) get(applications.get(0), "appliedTo")).getEPackage();
		EPackage tracePackage = EcoreFactory.eINSTANCE.createEPackage();
		tracePackage.setName(traced == null ? "trace" : traced.getName() + "trace");
		tracePackage.setNsPrefix(tracePackage.getName());
		tracePackage.setNsURI(traced == null ? "trace" : traced.getNsURI() + "/trace");
		for (EObject application : applications) {
			tracePackage.getEClassifiers().add(toTTrace(application));
		}
		return tracePackage;
	}

	/** mapping TraceApplication::toTTrace() */
	private static TTrace toTTrace(EObject application) {
		TTrace trace = new TTrace();
		trace.setName(((ENamedElement) get(application, "appliedTo")).getName());
		String description = (String) get(application, "description");
		if (description != null) {
			EcoreUtil.setDocumentation(trace, description);
		}
		EAttribute tdescription = EcoreFactory.eINSTANCE.createEAttribute();
		tdescription.setName("tdescription");
		tdescription.setEType(EcorePackage.Literals.ESTRING);
		trace.getEStructuralFeatures().add(tdescription);
		for (EObject referenceApplication : list(application, "traceReferenceApplications")) {
			trace.getEStructuralFeatures().add(toTReference(referenceApplication));
		}
		return trace;
	}

	/** mapping TraceReferenceApplication::toTReference() */
	private static TReference toTReference(EObject referenceApplication) {
		EReference applied = (EReference) get(referenceApplication, "appliedTo");
		TReference reference = new TReference();
		reference.setName(applied.getName());
		reference.setEType(applied.getEType());
		reference.setLowerBound(applied.getLowerBound());
		reference.setUpperBound(applied.getUpperBound());
		EObject constraint = (EObject) get(referenceApplication, "constraint");
		if (constraint != null) {
			reference.setConstraint(get(constraint, "lang") + ":" + get(constraint, "value"));
		}
		return reference;
	}

	private static Object get(EObject object, String featureName) {
		EStructuralFeature feature = object.eClass().getEStructuralFeature(featureName);
		return feature == null ? null : object.eGet(feature);
	}

	@SuppressWarnings("unchecked")
	private static List<EObject> list(EObject object, String featureName) {
		Object value = get(object, featureName);
		return value == null ? Collections.<EObject>emptyList() : (List<EObject>) value;
	}
}
