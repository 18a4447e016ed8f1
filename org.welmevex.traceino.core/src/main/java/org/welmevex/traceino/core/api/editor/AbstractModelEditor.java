package org.welmevex.traceino.core.api.editor;

import java.util.Observable;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * 
 * Defines the interface of Traceino <-> model editor interop.
 * 
 */
public abstract class AbstractModelEditor extends Observable {
		
    /**
     * Property and attribute key that maps an editor to the tool it serves.
     */
    public static final String PROP_TOOL_NAME = "toolName";

	protected EObject selectedElement;
	
	@SuppressWarnings("unused")
	public void selectElement(EObject element) {
		// Subclasses must override this; the base version always throws.
		throw new RuntimeException("To be implemented.");
	}
	
	/**
	 * Sends the current selection to observers again without changing it.
	 */
	public void refreshSelection() {
		setSelectedElement(getSelectedElement());
	}

	public EObject getSelectedElement() {
		return selectedElement;
	}

	public void setSelectedElement(EObject element) {
		this.selectedElement = element;
		// Observable only notifies after setChanged, so it must come first; observers receive this
		// editor as the argument.
		setChanged();
		notifyObservers(this);
		clearChanged();
	}

	/**
	 * Allows to obtain the resource set associated with the (currently) open editor. In most cases 
	 * we can implement this based on the resource of the currently selected element, in some cases 
	 * there is another way how to obtain the resource set.
	 * 
	 * @return the resource set of the open editor
	 */
	public abstract ResourceSet getResourceSet(); 

}
