/*
 * Stand-in for the maker's trace tools' SelectionDispatcher (org.welmevex.trace.tools.api, not
 * served): the shared selection of the trace tools. Observers hear each selected element (a
 * double-click in a graph, or the element selected again) and each change of the selected trace
 * set.
 */
package org.welmevex.trace.tools.api;

import java.util.Observable;

import org.eclipse.emf.ecore.EObject;

public class SelectionDispatcher extends Observable {

	private static final SelectionDispatcher INSTANCE = new SelectionDispatcher();

	private Object selectedTraceSet;

	private EObject selectedElement;

	public static SelectionDispatcher getInstance() {
		return INSTANCE;
	}

	public Object getSelectedTraceSet() {
		return selectedTraceSet;
	}

	public void setSelectedTraceSet(Object traceSet) {
		selectedTraceSet = traceSet;
		dispatch(traceSet);
	}

	public void setDoubleClickElement(EObject element) {
		selectedElement = element;
		dispatch(element);
	}

	/** Sends the selected element to the observers again, for example after its model changed. */
	public void reselectElement() {
		dispatch(selectedElement);
	}

	private void dispatch(Object arg) {
		setChanged();
		notifyObservers(arg);
	}
}
