package org.welmevex.traceino.core.eclipse.editor.api;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.EditPart;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.ui.IEditorPart;

/**
 * Model editor wrapper for GEF diagram editors whose edit parts show GMF notation views: a selected
 * edit part gives the semantic element of its view.
 */
public abstract class AbstractGEFModelEditor extends AbstractEclipseModelEditor {

	@Override
	protected EObject getSelectionEObject(IEditorPart editor, Object selectedObject) {
		if (selectedObject instanceof EditPart) {
			Object model = ((EditPart) selectedObject).getModel();
			if (model instanceof View) {
				return ((View) model).getElement();
			}
		}
		return super.getSelectionEObject(editor, selectedObject);
	}

}
