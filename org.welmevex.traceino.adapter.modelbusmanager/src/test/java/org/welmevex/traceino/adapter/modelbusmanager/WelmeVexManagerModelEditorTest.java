/*
 * Checks that the editor's selected element follows the double-click element of the shared
 * SelectionDispatcher singleton. It also checks that a trace set or a null element leaves the last
 * EObject selected, and that the editor reports the resource set of the UserSessionHelper
 * singleton.
 */
package org.welmevex.traceino.adapter.modelbusmanager;

import static org.junit.Assert.assertSame;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcoreFactory;
import org.junit.Test;
import org.welmevex.desktop.auth.api.UserSessionHelper;
import org.welmevex.trace.tools.api.SelectionDispatcher;

public class WelmeVexManagerModelEditorTest {

	@Test
	public void followsTheDispatcherAndTheSession() {
		WelmeVexManagerModelEditor editor = new WelmeVexManagerModelEditor();
		EObject element = EcoreFactory.eINSTANCE.createEClass();
		SelectionDispatcher.getInstance().setDoubleClickElement(element);
		assertSame(element, editor.getSelectedElement());

		// a trace set and a cleared element are no EObjects: the selection stays
		SelectionDispatcher.getInstance().setSelectedTraceSet("traces");
		SelectionDispatcher.getInstance().setDoubleClickElement(null);
		assertSame(element, editor.getSelectedElement());

		assertSame(UserSessionHelper.getInstance().getResourceSet(), editor.getResourceSet());
	}
}
