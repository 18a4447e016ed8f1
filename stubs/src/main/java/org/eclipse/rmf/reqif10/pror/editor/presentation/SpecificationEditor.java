/*
 * Stand-in for ProR's specification editor (org.eclipse.rmf.reqif10.pror.editor.presentation, not
 * served): a plain editor part whose selection (spec hierarchy entries in ProR) is set by whoever
 * drives it.
 */
package org.eclipse.rmf.reqif10.pror.editor.presentation;

import org.welmevex.traceino.stubs.StandInEditor;

public class SpecificationEditor extends StandInEditor {
}
