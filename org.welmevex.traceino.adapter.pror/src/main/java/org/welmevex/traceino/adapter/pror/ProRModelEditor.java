package org.welmevex.traceino.adapter.pror;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.rmf.reqif10.SpecHierarchy;
import org.eclipse.rmf.reqif10.SpecObject;
import org.eclipse.rmf.reqif10.pror.editor.presentation.SpecificationEditor;
import org.eclipse.ui.IEditorPart;
import org.welmevex.traceino.core.eclipse.editor.api.AbstractEclipseModelEditor;

/**
 * Model editor wrapper for the ProR specification editor.
 */
public class ProRModelEditor extends AbstractEclipseModelEditor {

	/*
	 * Resolves a selected spec hierarchy entry to its spec object.
	 */
	@Override
	protected EObject getSelectionEObject(IEditorPart editor, Object selectedObject) {
		if (selectedObject instanceof SpecHierarchy) {
			SpecHierarchy hierarchy = (SpecHierarchy) selectedObject;
			SpecObject obj = hierarchy.getObject();
			if (null != obj)
				return obj;
		}
		return null;
	}

	public Class<?> getEditorClass() {
		return SpecificationEditor.class;
	}

}
