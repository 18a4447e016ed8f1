/*
 * Stand-in for the maker's desktop login helper (org.welmevex.desktop.auth.api.UserSessionHelper,
 * not served): the current user's repository session, its display and the session's resource set,
 * in which repository URIs resolve to the stored files (see org.welmevex.core.lib.RepositoryHelper).
 */
package org.welmevex.desktop.auth.api;

import java.util.UUID;

import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.welmevex.core.lib.IRepositoryHelper;
import org.welmevex.core.lib.RepositoryHelper;
import org.welmevex.dosgi.repository.descriptor.Session;

public class UserSessionHelper {

	private static UserSessionHelper instance;

	private final RepositoryHelper repository = new RepositoryHelper();

	private final Session session = new Session(UUID.randomUUID().toString(), System.getProperty("user.name"));

	private final ResourceSet resourceSet = repository.createResourceSet();

	public static synchronized UserSessionHelper getInstance() {
		if (instance == null) {
			instance = new UserSessionHelper();
		}
		return instance;
	}

	/** The workbench display, or the current thread's display; null off the UI. */
	public static Display getDisplay() {
		return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : Display.getCurrent();
	}

	public ResourceSet getResourceSet() {
		return resourceSet;
	}

	public Session getSession() {
		return session;
	}

	public IRepositoryHelper getRepositoryHelper() {
		return repository;
	}
}
