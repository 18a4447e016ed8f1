/*
 * Stand-in for the maker's trace tools' default Ecore element viewer
 * (org.welmevex.trace.tools.model.api.DefaultEcoreModelElementViewer, not served): shows the element
 * handed to showElement as its label and icon in the viewer's composite; subclasses fill the
 * labelProvider field with their model's label provider. Contributed as the "*" element viewer, the
 * fallback for models without a viewer of their own (.ecore, .xmi, ...).
 */
package org.welmevex.trace.tools.model.api;

import java.util.HashMap;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.welmevex.traceino.core.api.model.AbstractModelElementViewer;

public class DefaultEcoreModelElementViewer extends AbstractModelElementViewer {

	private Label label;

	@Override
	public void createContents() {
		label = new Label(getComposite(), SWT.NONE);
	}

	@Override
	public void showElement(EObject element) {
		label.setImage(getLabelProvider().getImage(element));
		label.setText(getLabelProvider().getLabel(element, new HashMap<String, Object>()));
		getComposite().layout();
	}
}
