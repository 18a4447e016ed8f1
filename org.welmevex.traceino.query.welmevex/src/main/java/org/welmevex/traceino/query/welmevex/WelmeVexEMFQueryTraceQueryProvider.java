/*
 * Builds query object sets over models held in a WelmeVex repository rather than a local
 * workspace. A namespace query first confirms that the URI names a directory. It then walks that
 * directory recursively, checking out every model file with its dependencies. The resulting
 * resources are indexed in an EMF query index, and that index is handed to the inherited query
 * logic. All repository access goes through one lazily created ExtendedRepositoryHelper, whose
 * session resource set also backs the returned object sets.
 */
package org.welmevex.traceino.query.welmevex;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.query.index.Index;
import org.eclipse.emf.query.index.IndexFactory;
import org.eclipse.emf.query.index.update.IndexUpdater;
import org.eclipse.emf.query.index.update.ResourceIndexer;
import org.eclipse.emf.query.index.update.UpdateCommandAdapter;
import org.welmevex.core.lib.IRepositoryHelper;
import org.welmevex.dosgi.repository.descriptor.RepositoryDirEntry;
import org.welmevex.dosgi.repository.descriptor.RepositoryNodeKind;
import org.welmevex.dosgi.repository.descriptor.Session;
import org.welmevex.traceino.provider.welmevex.api.ExtendedRepositoryHelper;
import org.welmevex.traceino.query.api.TraceinoQueryException;
import org.welmevex.traceino.query.emfquery.api.EMFQueryTraceQueryProvider;
import org.welmevex.traceino.query.filter.api.IResourceFilter;
import org.welmevex.traceino.query.set.api.IObjectSet;

/**
 * Traceino trace query provider using the EMF query framework.
 * This version of the query provider is adapted to retrieve models
 * via a WelmeVex repository. 
 * 
 */
public class WelmeVexEMFQueryTraceQueryProvider extends EMFQueryTraceQueryProvider {

	/**
	 * Shared by every repository call and by wrapInObjectSet, so all lookups and checkouts use the
	 * same session.
	 */
	private ExtendedRepositoryHelper repoHelper;
	
	protected ExtendedRepositoryHelper getExtendedRepositoryHelper() {
		if(repoHelper == null){
			repoHelper = new ExtendedRepositoryHelper();
		}
		return repoHelper;
	}
	
	@Override
	public IObjectSet fromResourceSet(ResourceSet rs, IResourceFilter filter)
			throws TraceinoQueryException {
		// Every resource currently in the set is indexed; the filter is not applied while building
		// the index here.
		Index index = createIndex(rs.getResources());
		return fromResourceSet(index, rs, filter);
	}

	@Override
	public IObjectSet withinNameSpace(URI nameSpaceURI, IResourceFilter filter)
			throws TraceinoQueryException {
		Set<Resource> resourcesToUse = new HashSet<Resource>();
		IRepositoryHelper repository = getExtendedRepositoryHelper().getRepository();
		Session session = getExtendedRepositoryHelper().getSession();
		try{
			// A null result and a listing with no DIR entry both reject the URI before any
			// checkout happens.
			List<RepositoryDirEntry> dirInfos = repository.getInfo(session, nameSpaceURI, "-1");
			if(dirInfos == null)
				throw new TraceinoQueryException("Name space URI must point to a directory");
			boolean isDir = false;
			for (RepositoryDirEntry entry : dirInfos) {
				if(RepositoryNodeKind.DIR.equals(entry.getKind())){
					isDir = true;
					break;
				}
			}
			if(!isDir)
				throw new TraceinoQueryException("Name space URI must point to a directory");
			// Filtering already happens before checkout inside getResourcesInDir; here the
			// selection is tested once more against each checked-out resource's URI.
			Set<Resource> resources = getResourcesInDir(nameSpaceURI, filter);
			for (Resource r : resources) {
				if(filter != null){
					if(!filter.select(r.getURI()))
						continue;
				}
				resourcesToUse.add(r);
			}
		}catch(Exception e){
			// Every failure, including the two directory checks above, is rewrapped here, so
			// callers receive a TraceinoQueryException whose cause may itself be one.
			throw new TraceinoQueryException(e);
		}
		Index index = createIndex(resourcesToUse);
		return withinNameSpace(index, nameSpaceURI, filter);
	}
	
	@Override
	public IObjectSet allResources(IResourceFilter filter)
			throws TraceinoQueryException {
		// The repository root, so allResources checks out and indexes every model file in the
		// repository.
		try {
			return allResources(createIndex(getResourcesInDir(URI.createURI("/"), filter)), filter);
		} catch (Exception e) {
			throw new TraceinoQueryException(e);
		}
	}
	
	/**
	 * Retrieves all resources contained in a given directory and its subdirectories
	 * on the WelmeVex repository
	 * @param dirURI URI within the repository, must include a directory only
	 * @param filter
	 * @return
	 * @throws Exception
	 */
	private Set<Resource> getResourcesInDir(URI dirURI, IResourceFilter filter) throws Exception{
		IRepositoryHelper repository = getExtendedRepositoryHelper().getRepository();
		Session session = getExtendedRepositoryHelper().getSession();
		RepositoryDirEntry[] entries = repository.getDirEntries(session, dirURI, "-1");
		Set<Resource> resources = new HashSet<Resource>();
		for (RepositoryDirEntry entry : entries) {
			if(entry.getKind() == RepositoryNodeKind.FILE){
				URI entryURI = URI.createURI(entry.getUri());
				// Files with the extension dependencies or trace are skipped and never checked
				// out; for example, a directory holding a.ecore, b.trace and sub/c.uml yields
				// a.ecore and c.uml.
				if( !("dependencies".equals(entryURI.fileExtension())) 
						&& !("trace".equals(entryURI.fileExtension())) ){
					if(filter == null || filter.select(entryURI)){
						try {
							Resource model = getExtendedRepositoryHelper().checkoutModelWithDependencies(entryURI);
							resources.add(model);
						} catch (Exception e) {
							// A model that fails to check out is reported and left out, so the
							// walk continues with the remaining entries.
							e.printStackTrace();
						}
					}
				}
			} else if(entry.getKind() == RepositoryNodeKind.DIR) {
				// recurse into subdir
				Set<Resource> subResources = getResourcesInDir(URI.createURI(entry.getUri()), filter);
				// Subdirectory results are merged into one set; entries of any other kind are
				// ignored.
				resources.addAll(subResources);
			}			
		}
		return resources;
	}
	
	/**
	 * Indexes a collection of resources for use with the query engine
	 * @param resources
	 * @return
	 */
	private Index createIndex(final Collection<Resource> resources) {
		System.out.print("Indexing " + resources.size() + " resources...");
		Index index = IndexFactory.getInstance();
		index.executeUpdateCommand(new UpdateCommandAdapter() {

			@Override
			public void execute(IndexUpdater updater) {
				ResourceIndexer indexer = new ResourceIndexer();
				for (Resource res : resources) {
					try {
						// Resources are indexed one per call; a checked failure becomes a
						// RuntimeException that ends the update command early.
						indexer.resourceChanged(updater, new Resource[] { res });
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}
		});
		System.out.println("done.");
		return index;
	}
	
	@Override
	protected IObjectSet wrapInObjectSet(Index index, IResourceFilter filter) {
		// Object sets use the helper's session resource set rather than the one passed to
		// fromResourceSet.
		return new WelmeVexEMFQueryObjectSet(getExtendedRepositoryHelper().getResourceSet(), index, filter);
	}

}
