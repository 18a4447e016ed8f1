/*
 * Stand-in for the maker's model repository server and its client (org.welmevex.core.lib, not
 * served): the repository is a folder of this machine, named by the system property
 * "traceino.repository.dir" (default: "traceino-repository" in the user's home). A repository URI
 * "http://project/path/model.xmi" (the form TraceinoUtil.toRemoteURI makes) names the file
 * project/path/model.xmi under that folder; nothing is fetched over a network. References between
 * stored models (cross-document references and instance-of) are worked out by loading the stored
 * files.
 */
package org.welmevex.core.lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature.Setting;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.resource.impl.URIHandlerImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.rmf.reqif10.ReqIF10Package;
import org.welmevex.core.lib.notification.NotificationListenerManager;
import org.welmevex.dosgi.repository.descriptor.IncomingReferencesInfo;
import org.welmevex.dosgi.repository.descriptor.OutgoingReferencesInfo;
import org.welmevex.dosgi.repository.descriptor.RepositoryDirEntry;
import org.welmevex.dosgi.repository.descriptor.RepositoryNodeKind;
import org.welmevex.dosgi.repository.descriptor.Session;

public class RepositoryHelper implements IRepositoryHelper {

	public static final String REPOSITORY_DIR_PROPERTY = "traceino.repository.dir";

	private final File root;

	private final URIHandlerImpl uriHandler = new URIHandlerImpl() {
		@Override
		public boolean canHandle(URI uri) {
			return "http".equals(uri.scheme());
		}

		@Override
		public InputStream createInputStream(URI uri, Map<?, ?> options) throws IOException {
			return new FileInputStream(toFile(uri));
		}

		@Override
		public OutputStream createOutputStream(URI uri, Map<?, ?> options) throws IOException {
			File file = toFile(uri);
			file.getParentFile().mkdirs();
			return new FileOutputStream(file);
		}
	};

	public RepositoryHelper() {
		root = new File(System.getProperty(REPOSITORY_DIR_PROPERTY,
				new File(System.getProperty("user.home"), "traceino-repository").getPath()));
	}

	/** A resource set in which repository URIs resolve to the stored files. */
	public ResourceSet createResourceSet() {
		ResourceSet rs = new ResourceSetImpl();
		rs.getURIConverter().getURIHandlers().add(0, uriHandler);
		rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("ecore", new EcoreResourceFactoryImpl());
		// the local "*" would hide the reqif factory that stubs/plugin.xml registers
		rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("reqif", new ReqIF10Package.ResourceFactory());
		rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
		return rs;
	}

	private File toFile(URI uri) {
		String path = uri.isPlatform() ? uri.toPlatformString(true)
				: (uri.authority() == null ? "" : URI.decode(uri.authority())) + (uri.path() == null ? "" : URI.decode(uri.path()));
		return new File(root, path);
	}

	private URI toURI(File file) {
		return URI.createURI("http://" + root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/'));
	}

	public boolean exists(Session session, URI uri, String revision) {
		return toFile(uri).exists();
	}

	public List<RepositoryDirEntry> getInfo(Session session, URI uri, String revision) {
		File file = toFile(uri);
		if (!file.exists()) {
			return null;
		}
		List<RepositoryDirEntry> info = new ArrayList<RepositoryDirEntry>();
		info.add(new RepositoryDirEntry(uri.toString(), file.isDirectory() ? RepositoryNodeKind.DIR : RepositoryNodeKind.FILE));
		return info;
	}

	public RepositoryDirEntry[] getDirEntries(Session session, URI uri, String revision) {
		File[] files = toFile(uri).listFiles();
		if (files == null) {
			return new RepositoryDirEntry[0];
		}
		Arrays.sort(files);
		RepositoryDirEntry[] entries = new RepositoryDirEntry[files.length];
		for (int i = 0; i < files.length; i++) {
			entries[i] = new RepositoryDirEntry(toURI(files[i]).toString(),
					files[i].isDirectory() ? RepositoryNodeKind.DIR : RepositoryNodeKind.FILE);
		}
		return entries;
	}

	public void checkInModel(Session session, Resource model, Map<?, ?> options, String message) throws IOException {
		File file = toFile(model.getURI());
		boolean added = !file.exists();
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			model.save(out, options);
		} finally {
			out.close();
		}
		NotificationListenerManager.getNotificationListenerManager().fireNotification(toURI(file).toString(),
				added ? "ADD" : "UPDATE", session.getUser(), session.getId());
	}

	public IncomingReferencesInfo[] getIncomingReferences(Session session, URI uri, String revision) {
		Scan scan = new Scan();
		URI target = scan.resolve(uri);
		// one per referring model, with the type of its first referring object
		Map<String, String> found = new LinkedHashMap<String, String>();
		for (String[] ref : scan.references) {
			if (ref[2].equals(target.toString()) && !found.containsKey(ref[0])) {
				found.put(ref[0], ref[1]);
			}
		}
		List<IncomingReferencesInfo> infos = new ArrayList<IncomingReferencesInfo>();
		for (Map.Entry<String, String> ref : found.entrySet()) {
			infos.add(new IncomingReferencesInfo(ref.getKey(), ref.getValue()));
		}
		return infos.toArray(new IncomingReferencesInfo[infos.size()]);
	}

	public OutgoingReferencesInfo[] getOutgoingReferences(Session session, URI uri, String revision) {
		Scan scan = new Scan();
		URI source = scan.resolve(uri);
		Set<String> found = new LinkedHashSet<String>();
		for (String[] ref : scan.references) {
			if (ref[0].equals(source.toString())) {
				found.add(ref[2]);
			}
		}
		List<OutgoingReferencesInfo> infos = new ArrayList<OutgoingReferencesInfo>();
		for (String model : found) {
			infos.add(new OutgoingReferencesInfo(model));
		}
		return infos.toArray(new OutgoingReferencesInfo[infos.size()]);
	}

	/**
	 * Loads every stored file and records its references as {referring model, type of the referring
	 * object, referred model}: one for each class instantiated from another model and one for each
	 * object referred to in another model.
	 */
	private class Scan {

		final List<String[]> references = new ArrayList<String[]>();

		/** Metamodel namespace URI to the stored file that defines it. */
		final Map<String, URI> namespaces = new HashMap<String, URI>();

		Scan() {
			List<File> files = new ArrayList<File>();
			collect(root, files);
			ResourceSet rs = createResourceSet();
			List<Resource> resources = new ArrayList<Resource>();
			// metamodels first, so that instances find their packages by namespace
			for (boolean metamodels : new boolean[] { true, false }) {
				for (File file : files) {
					URI uri = toURI(file);
					if (metamodels == "ecore".equals(uri.fileExtension())) {
						try {
							Resource resource = rs.getResource(uri, true);
							resources.add(resource);
							if (metamodels) {
								register(rs, resource.getContents(), uri);
							}
						} catch (RuntimeException e) {
							System.err.println("Repository: cannot load " + uri + ": " + e.getMessage());
						}
					}
				}
			}
			for (Resource resource : resources) {
				String source = resource.getURI().toString();
				TreeIterator<EObject> it = resource.getAllContents();
				while (it.hasNext()) {
					EClass type = it.next().eClass();
					URI metamodel = modelOf(type);
					if (!metamodel.toString().equals(source)) {
						references.add(new String[] { source, typeURI(type), metamodel.toString() });
					}
				}
				Map<EObject, Collection<Setting>> crossRefs = EcoreUtil.ExternalCrossReferencer.find(resource);
				for (Map.Entry<EObject, Collection<Setting>> crossRef : crossRefs.entrySet()) {
					EObject target = crossRef.getKey();
					URI model = target.eIsProxy() ? EcoreUtil.getURI(target).trimFragment()
							: target.eResource() != null ? target.eResource().getURI() : null;
					if (model != null && !model.toString().equals(source)) {
						for (Setting setting : crossRef.getValue()) {
							references.add(new String[] { source, typeURI(setting.getEObject().eClass()), model.toString() });
						}
					}
				}
			}
		}

		private void collect(File dir, List<File> files) {
			File[] children = dir.listFiles();
			if (children != null) {
				Arrays.sort(children);
				for (File child : children) {
					if (child.isDirectory()) {
						collect(child, files);
					} else {
						files.add(child);
					}
				}
			}
		}

		private void register(ResourceSet rs, List<EObject> contents, URI file) {
			for (EObject content : contents) {
				if (content instanceof EPackage) {
					EPackage pkg = (EPackage) content;
					if (pkg.getNsURI() != null) {
						rs.getPackageRegistry().put(pkg.getNsURI(), pkg);
						namespaces.put(pkg.getNsURI(), file);
					}
					register(rs, pkg.eContents(), file);
				}
			}
		}

		private URI modelOf(EClass type) {
			Resource resource = type.eResource();
			return resource != null ? resource.getURI() : URI.createURI(type.getEPackage().getNsURI());
		}

		private String typeURI(EClass type) {
			return type.eResource() != null ? EcoreUtil.getURI(type).toString()
					: type.getEPackage().getNsURI() + "#//" + type.getName();
		}

		/** The stored file a URI names, directly or as the namespace of the metamodel it defines. */
		URI resolve(URI uri) {
			File file = toFile(uri);
			if (file.isFile()) {
				return toURI(file);
			}
			return namespaces.containsKey(uri.toString()) ? namespaces.get(uri.toString()) : uri;
		}
	}
}
