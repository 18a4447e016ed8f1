/*
 * Stand-in for EcoreTools' Ecore diagram editor (org.eclipse.emf.ecoretools.diagram.part, not served
 * anywhere reachable): a plain editor part that loads the GMF notation diagram of its file input and
 * hands it out; it shows no diagram.
 */
package org.eclipse.emf.ecoretools.diagram.part;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.welmevex.traceino.stubs.StandInEditor;

public class EcoreDiagramEditor extends StandInEditor {

	private Diagram diagram;

	public Diagram getDiagram() {
		return diagram;
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) {
		super.init(site, input);
		if (input instanceof IFileEditorInput) {
			URI uri = URI.createPlatformResourceURI(((IFileEditorInput) input).getFile().getFullPath().toString(), true);
			for (EObject o : new ResourceSetImpl().getResource(uri, true).getContents()) {
				if (o instanceof Diagram) {
					diagram = (Diagram) o;
					break;
				}
			}
		}
	}
}
