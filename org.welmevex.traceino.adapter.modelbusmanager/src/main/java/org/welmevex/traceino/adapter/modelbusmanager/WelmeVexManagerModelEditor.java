/*
 * Editor that follows model selections broadcast by the SelectionDispatcher singleton and serves
 * the logged-in user's resource set.
 */
package org.welmevex.traceino.adapter.modelbusmanager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.rwt.lifecycle.UICallBack;
import org.welmevex.trace.tools.api.SelectionDispatcher;
import org.welmevex.desktop.auth.api.UserSessionHelper;
import org.welmevex.traceino.core.api.editor.AbstractModelEditor;

public class WelmeVexManagerModelEditor extends AbstractModelEditor implements Observer {

	public WelmeVexManagerModelEditor() {
		super();
		// Registering in the constructor lets every instance receive selections through update
		// from creation on.
		SelectionDispatcher.getInstance().addObserver(this);

	}

	public ResourceSet getResourceSet() {
		final List<ResourceSet> resourcesList = new ArrayList<ResourceSet>();
		// The runnable runs with a faked UI context for the session's display, so session-bound
		// lookups work off the UI thread; the list carries its result out.
		UICallBack.runNonUIThreadWithFakeContext(UserSessionHelper.getDisplay(), new Runnable() {

			public void run() {
				resourcesList.add(UserSessionHelper.getInstance().getResourceSet());
			}
		});

		if (!resourcesList.isEmpty())
			return resourcesList.get(0);
		else
			return null;
	}

	@Override
	public void update(Observable obs, Object element) {
		// Notifications whose argument is not an EObject, null included, are ignored.
		if (element instanceof EObject) {
			setSelectedElement((EObject) element);
		}

	}
}
