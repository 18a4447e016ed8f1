/*
 * Stand-in for EcoreTools' Ecore diagram editor (org.eclipse.emf.ecoretools.diagram.part, not served
 * anywhere reachable): a plain editor part that loads the GMF notation diagram of its file input and
 * hands it out; it shows no diagram.
 */
package org.eclipse.emf.ecoretools.diagram.part;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.EditorPart;

public class EcoreDiagramEditor extends EditorPart {

	private Diagram diagram;

	public Diagram getDiagram() {
		return diagram;
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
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

	@Override
	public void createPartControl(Composite parent) {
		new Label(parent, SWT.NONE).setText(getPartName());
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {
	}
}
