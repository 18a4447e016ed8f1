/*
 * Context action that makes the selected EClass a trace class. It finds or creates a trace
 * application for that class in the model's trace application model, then shows the trace
 * application view. The class can come from a tree selection or from a diagram node.
 * selectionChanged reads the selection from the active part's selection provider rather than from
 * its argument, and it stores the class and its model resource for run. setActivePart must
 * therefore run first.
 */
package org.welmevex.traceino.traceapplication.ui.action;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.gef.EditPart;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.welmevex.traceino.traceapplication.ui.TraceApplicator;

import traceapplication.TraceApplication;
import traceapplication.TraceModelApplication;

public class UseAsTraceActionDelegate implements IObjectActionDelegate {
	private IWorkbenchPart targetPart;
	private EClass selectedClass;
	private Resource model;

	public UseAsTraceActionDelegate() {
	}

	/** {@inheritDoc} */
	@Override
	public void run(IAction action) {
		// load trace application model for model
		TraceModelApplication applicationModel =
				TraceApplicator.getInstance().loadTraceApplicationModelForModel(this.model, true);
		// check if there is already a trace application for selected class
		TraceApplication traceApplication = null;
		// The model is resolved in the application model's own resource set. The class is then
		// relinked into it so the identity check below compares against the same instances that
		// the trace applications reference.
		Resource localModelResource =
				applicationModel.eResource().getResourceSet().getResource(this.model.getURI(), true);
		// relink class
		EClass traceClassLocal = ActionUtil.findEqualClassInLocalModel(localModelResource, this.selectedClass);
		// The comparison is by identity, and the first trace application applied to the class
		// wins. If none matches, exactly one new trace application is added.
		for (TraceApplication tapp : applicationModel.getTraceApplications()) {
			if (tapp.getAppliedTo() == traceClassLocal) {
				traceApplication = tapp;
				break;
			}
		}
		// if not, create the trace application
		if (traceApplication == null)
			traceApplication = TraceApplicator.getInstance()
					.addTraceApplication(applicationModel, traceClassLocal);
		// open trace application view
		try {
			// The view is shown whether the trace application was found or newly created.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView("org.welmevex.traceino.traceapplication.ui.TraceApplicationView");
		}
		catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Without a recorded part there is no selection provider, so the action stays disabled.
		if (this.targetPart == null) {
			action.setEnabled(false);
			return;
		}
		ISelection partSelection =
				this.targetPart.getSite().getSelectionProvider().getSelection();
		if (partSelection instanceof StructuredSelection) {
			StructuredSelection structSelection = (StructuredSelection) partSelection;
			if (!structSelection.isEmpty()) {
				Object selectedObject = structSelection.getFirstElement();
				// In a tree, the model is the selected class's own resource.
				if (selectedObject instanceof EClass) {
					this.selectedClass = (EClass) selectedObject;
					this.model = this.selectedClass.eResource();
					action.setEnabled(true);
					return;
				}
				else if (selectedObject instanceof EditPart) {
					EditPart editPart = (EditPart) selectedObject;
					Object model = editPart.getModel();
					if (model instanceof Node) {
						Node node = (Node) model;
						EObject element = node.getElement();
						if (element instanceof EClass) {
							this.selectedClass = (EClass) element;
							// For a diagram node, the model resource is taken from the diagram's
							// root element.
							this.model = node.getDiagram().getElement().eResource();
							action.setEnabled(true);
							return;
						}
					}
				}
			}
		}
		// Reached for empty, non-structured or other-typed selections.
		action.setEnabled(false);
	}

	/** {@inheritDoc} */
	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}
}
