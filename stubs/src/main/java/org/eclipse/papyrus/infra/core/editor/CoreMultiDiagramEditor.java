/*
 * Stand-in for Papyrus' multi-diagram editor (org.eclipse.papyrus.infra.core.editor, not served):
 * a plain editor part whose selection (GEF edit parts in Papyrus) is set by whoever drives it.
 */
package org.eclipse.papyrus.infra.core.editor;

import org.welmevex.traceino.stubs.StandInEditor;

public class CoreMultiDiagramEditor extends StandInEditor {
}
