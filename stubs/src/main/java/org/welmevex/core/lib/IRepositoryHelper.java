/*
 * Stand-in for the maker's model repository client (org.welmevex.core.lib.IRepositoryHelper, not
 * served): the calls Traceino makes on the repository. RepositoryHelper answers them from a folder.
 */
package org.welmevex.core.lib;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.welmevex.dosgi.repository.descriptor.IncomingReferencesInfo;
import org.welmevex.dosgi.repository.descriptor.OutgoingReferencesInfo;
import org.welmevex.dosgi.repository.descriptor.RepositoryDirEntry;
import org.welmevex.dosgi.repository.descriptor.Session;

public interface IRepositoryHelper {

	boolean exists(Session session, URI uri, String revision);

	/** The node that the URI names (a one-entry list), or null when the repository holds none. */
	List<RepositoryDirEntry> getInfo(Session session, URI uri, String revision);

	RepositoryDirEntry[] getDirEntries(Session session, URI uri, String revision);

	/** Stores the model under its repository URI and tells the notification listeners. */
	void checkInModel(Session session, Resource model, Map<?, ?> options, String message) throws IOException;

	/** The stored models that refer to the model (or metamodel namespace) the URI names, one entry each. */
	IncomingReferencesInfo[] getIncomingReferences(Session session, URI uri, String revision);

	/** The models and metamodel namespaces the stored model the URI names refers to. */
	OutgoingReferencesInfo[] getOutgoingReferences(Session session, URI uri, String revision);
}
