/*
 * Binds the GEF edit-part selection handling of AbstractGEFModelEditor to Papyrus's
 * CoreMultiDiagramEditor.
 */
package org.welmevex.traceino.adapter.papyrus;

import org.eclipse.papyrus.infra.core.editor.CoreMultiDiagramEditor;
import org.welmevex.traceino.core.eclipse.editor.api.AbstractGEFModelEditor;

public class PapyrusModelEditor extends AbstractGEFModelEditor {

	@Override
	public Class<?> getEditorClass() {
		return CoreMultiDiagramEditor.class;
	}
	
}
