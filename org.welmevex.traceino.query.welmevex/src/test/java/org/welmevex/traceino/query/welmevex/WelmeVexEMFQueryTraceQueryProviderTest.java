/*
 * Writes a namespace folder ns/models holding a metamodel, a .trace file, a .dependencies file and
 * a model in a sub folder. The first test checks that withinNameSpace walks the folder tree, loads
 * its models into the session resource set and queries them there, while .trace and .dependencies
 * files stay unloaded. The second test checks that a URI naming a file, or a folder that does not
 * exist, is rejected.
 */
package org.welmevex.traceino.query.welmevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.junit.BeforeClass;
import org.junit.Test;
import org.welmevex.traceino.provider.welmevex.api.ExtendedRepositoryHelper;
import org.welmevex.traceino.query.api.TraceinoQueryException;
import org.welmevex.traceino.query.set.api.AbstractObjectSet;
import org.welmevex.traceino.query.set.api.IObjectSet;

public class WelmeVexEMFQueryTraceQueryProviderTest {

	/**
	 * All three instance files share this content, one Item root, so only their extension and
	 * place decide whether a query sees them.
	 */
	private static final String XMI = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ns:Item xmi:version=\"2.0\""
			+ " xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:ns=\"http://test/ns\"/>";

	private final WelmeVexEMFQueryTraceQueryProvider provider = new WelmeVexEMFQueryTraceQueryProvider();

	/**
	 * Creates the folder first, so that the nested sub folder exists before the file is written.
	 */
	private static void write(File dir, String name, String content) throws Exception {
		dir.mkdirs();
		Files.writeString(new File(dir, name).toPath(), content);
	}

	@BeforeClass
	public static void writeRepository() throws Exception {
		File repo = new File("target/test-repository").getAbsoluteFile();
		File models = new File(repo, "ns/models");
		System.setProperty("traceino.repository.dir", repo.getPath());
		write(models, "a.ecore", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ecore:EPackage xmi:version=\"2.0\""
				+ " xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:ecore=\"http://www.eclipse.org/emf/2002/Ecore\" name=\"ns\" nsURI=\"http://test/ns\" nsPrefix=\"ns\">"
				+ "<eClassifiers xsi:type=\"ecore:EClass\" name=\"Item\"/></ecore:EPackage>");
		write(models, "b.trace", XMI);
		write(models, "x.dependencies", XMI);
		// The model in the nested folder checks that the walk goes into sub folders.
		write(new File(models, "sub"), "c.xmi", XMI);
	}

	@Test
	public void namespaceWalkChecksOutIndexesAndQueriesItsModels() throws Exception {
		// The walk runs first, because the lookups below pass false for loading and so expect the
		// metamodel and c.xmi to be loaded already.
		IObjectSet set = provider.withinNameSpace(URI.createURI("http://ns/models"));
		ResourceSet rs = new ExtendedRepositoryHelper().getResourceSet();
		EClass item = (EClass) rs.getEObject(URI.createURI("http://ns/models/a.ecore#//Item"), false);
		EObject c = rs.getResource(URI.createURI("http://ns/models/sub/c.xmi"), false).getContents().get(0);

		// Only c is an Item in the results, since the .trace and .dependencies files with the same
		// content are never loaded.
		assertEquals(Collections.singleton(c), set.all(item).getObjects());
		assertEquals(Collections.singleton(c), provider.allResources().all(item).getObjects());
		// The resource set passed in is not used: the returned set works on the session's resource
		// set.
		assertSame(rs, ((AbstractObjectSet) provider.fromResourceSet(new ResourceSetImpl())).getResourceSet());
		assertNull(rs.getResource(URI.createURI("http://ns/models/b.trace"), false));
		assertNull(rs.getResource(URI.createURI("http://ns/models/x.dependencies"), false));
	}

	@Test
	public void namespaceMustBeAnExistingDirectory() throws Exception {
		// A URI naming a file and one naming a missing folder fail in the same way.
		for (String uri : new String[] { "http://ns/models/a.ecore", "http://ns/missing" }) {
			try {
				provider.withinNameSpace(URI.createURI(uri));
				fail(uri);
			} catch (TraceinoQueryException e) {
				// The message is read from the cause, not from the query exception itself.
				assertEquals("Name space URI must point to a directory", e.getCause().getMessage());
			}
		}
	}
}
