/*
 * Builds a small model through the factory, with one trace application holding one reference
 * application, and checks the tree the content provider gives for it. The root's elements are its
 * trace applications. A trace shows description and constraint property nodes followed by its
 * reference applications, and a reference shows direction and constraint nodes. Parents lead back
 * up from property nodes and from references.
 */
package org.welmevex.traceino.traceapplication.ui.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import traceapplication.TraceApplication;
import traceapplication.TraceModelApplication;
import traceapplication.TraceReferenceApplication;
import traceapplication.TraceapplicationFactory;

public class TraceApplicationTreeContentProviderTest {

	private final TraceapplicationFactory f = TraceapplicationFactory.eINSTANCE;

	private List<String> names(Object[] descriptors) {
		return Arrays.stream(descriptors).map(d -> ((ApplicationPropertyDescriptor) d).getName()).collect(Collectors.toList());
	}

	@Test
	public void showsApplicationsWithTheirPropertiesAndReferences() {
		TraceModelApplication model = f.createTraceModelApplication();
		TraceApplication trace = f.createTraceApplication();
		TraceReferenceApplication reference = f.createTraceReferenceApplication();
		trace.getTraceReferenceApplications().add(reference);
		model.getTraceApplications().add(trace);
		TraceApplicationTreeContentProvider provider = new TraceApplicationTreeContentProvider();

		assertArrayEquals(new Object[] { trace }, provider.getElements(model));
		Object[] traceChildren = provider.getChildren(trace);
		// names casts every entry to ApplicationPropertyDescriptor, so it can take only property
		// nodes. Arrays.copyOf keeps the first two of the trace's three children and leaves out
		// the reference at index 2.
		assertEquals(Arrays.asList("description", "constraint"), names(Arrays.copyOf(traceChildren, 2)));
		assertSame(reference, traceChildren[2]);
		Object[] referenceChildren = provider.getChildren(reference);
		assertEquals(Arrays.asList("direction", "constraint"), names(referenceChildren));
		assertSame(reference, provider.getParent(referenceChildren[1]));
		assertSame(trace, provider.getParent(reference));
		// the viewer finds the same property elements again after a refresh
		assertSame(referenceChildren[0], provider.getChildren(reference)[0]);
		assertEquals(0, provider.getChildren(referenceChildren[0]).length);
	}
}
