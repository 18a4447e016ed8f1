/*
 * Supplies the viewer's label provider, creating a Papyrus one on first request and reusing it
 * afterwards through the inherited labelProvider field.
 */
package org.welmevex.traceino.adapter.papyrus.presentation;

import org.welmevex.trace.tools.model.api.DefaultEcoreModelElementViewer;
import org.welmevex.traceino.core.api.model.IModelLabelProvider;

public class PapyrusModelElementViewer extends DefaultEcoreModelElementViewer {

	public IModelLabelProvider getLabelProvider() {
		if (labelProvider == null) {
			labelProvider = new PapyrusModelLabelProvider();
		}
		return labelProvider;
	}

}
