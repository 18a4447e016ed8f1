package org.welmevex.traceino.core.api.browsing;

import org.eclipse.emf.ecore.EObject;

/**
 * 
 * Handles navigation from a Traceino ModelElementHandle to the open-model editor.
 * 
 */
public interface IModelElementBrowser {

    /** The property key specifying the file extension this browser accepts. */
    public static final String PROP_FILE_EXTENSION = "fileExtension";
    
	/**
	 * Opens CASE tool to display selected model element
	 * 
	 * @param element the model element to display
	 */
	public void navigateToElement(EObject element);
}
