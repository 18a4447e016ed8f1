package traceapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TraceapplicationPackageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void traceApplicationFilesSaveAndLoadAsXmi() throws Exception {
		TraceapplicationFactory f = TraceapplicationFactory.eINSTANCE;
		ResourceSet rs = new ResourceSetImpl();
		rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("ecore", new XMIResourceFactoryImpl());
		EPackage pkg = EcoreFactory.eINSTANCE.createEPackage();
		pkg.setName("lib");
		EClass book = EcoreFactory.eINSTANCE.createEClass();
		book.setName("Book");
		pkg.getEClassifiers().add(book);
		Resource ecore = rs.createResource(URI.createFileURI(new File(folder.getRoot(), "lib.ecore").getPath()));
		ecore.getContents().add(pkg);
		ecore.save(null);

		TraceModelApplication model = f.createTraceModelApplication();
		TraceDirection up = f.createTraceDirection();
		up.setName("up");
		TraceDirection sub = f.createTraceDirection();
		sub.setName("sub");
		sub.setParentDirection(up);
		model.getDirections().add(up);
		model.getDirections().add(sub);
		TraceApplication trace = f.createTraceApplication();
		trace.setAppliedTo(book);
		trace.setDescription("a book");
		TraceConstraint constraint = f.createTraceConstraint();
		constraint.setLang("EVL");
		constraint.setValue("self.pages > 0");
		trace.setConstraint(constraint);
		model.getTraceApplications().add(trace);
		URI uri = URI.createFileURI(new File(folder.getRoot(), "lib.traceapplication").getPath());
		Resource saved = rs.createResource(uri);
		saved.getContents().add(model);
		saved.save(null);

		ResourceSet other = new ResourceSetImpl();
		other.getResourceFactoryRegistry().getExtensionToFactoryMap().put("ecore", new XMIResourceFactoryImpl());
		TraceModelApplication loaded = (TraceModelApplication) other.getResource(uri, true).getContents().get(0);
		TraceApplication loadedTrace = loaded.getTraceApplications().get(0);
		assertEquals("Book", ((EClass) loadedTrace.getAppliedTo()).getName());
		assertEquals("a book", loadedTrace.getDescription());
		assertEquals("self.pages > 0", loadedTrace.getConstraint().getValue());
		TraceDirection loadedUp = loaded.getDirections().get(0);
		assertEquals(1, loadedUp.getSubDirections().size());
		assertSame(loadedUp, loaded.getDirections().get(1).getParentDirection());
	}
}
