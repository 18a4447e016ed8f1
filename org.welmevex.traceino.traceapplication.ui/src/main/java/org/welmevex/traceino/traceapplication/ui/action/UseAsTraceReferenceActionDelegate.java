/*
 * Context action that makes the selected EReference a trace reference. It finds or creates the
 * trace application for the reference's containing class, then finds or creates a trace reference
 * application for the reference under it, and finally shows the trace application view. The
 * reference can come from a tree selection or a diagram edge. selectionChanged reads the active
 * part's selection provider and stores the reference and its model resource, so setActivePart must
 * run before it and selectionChanged before run.
 */
package org.welmevex.traceino.traceapplication.ui.action;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.gef.EditPart;
import org.eclipse.gmf.runtime.notation.Edge;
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
import traceapplication.TraceReferenceApplication;

public class UseAsTraceReferenceActionDelegate implements IObjectActionDelegate {
	private IWorkbenchPart targetPart;
	private EReference selectedReference;
	private Resource model;

	public UseAsTraceReferenceActionDelegate() {
	}

	/** {@inheritDoc} */
	@Override
	public void run(IAction action) {
		// load trace application model for model
		TraceModelApplication applicationModel =
				TraceApplicator.getInstance().loadTraceApplicationModelForModel(this.model, true);
		// get host class
		EClass traceClass = (EClass) this.selectedReference.eContainer();
		// check if there is already a trace application for selected class
		TraceApplication traceApplication = null;
		// The model is resolved in the application model's resource set, and the class and
		// reference are relinked there. This lets the identity comparisons match the objects that
		// existing applications point to.
		Resource localModelResource =
				applicationModel.eResource().getResourceSet().getResource(this.model.getURI(), true);
		// The class is taken from the original reference's container before relinking. The local
		// reference is then looked up by that class's qualified name plus the reference name.
		EClass traceClassLocal = ActionUtil.findEqualClassInLocalModel(localModelResource, traceClass);

		// The comparison is by identity, and the first trace application applied to the local
		// class is used.
		for (TraceApplication tapp : applicationModel.getTraceApplications()) {
			if (tapp.getAppliedTo() == traceClassLocal) {
				traceApplication = tapp;
				break;
			}
		}
		// also check if reference is already used
		TraceReferenceApplication traceReferenceApplication = null;
		// If no local match exists, the originally selected reference is used as is.
		EReference referenceLocal =
				ActionUtil.findEqualReferenceInLocalModel(localModelResource, this.selectedReference);
		// Existing reference applications are searched only when the class already had a trace
		// application. A freshly created one has none, so the reference application is always
		// added in that case.
		if (traceApplication != null) {
			for (TraceReferenceApplication trapp : traceApplication.getTraceReferenceApplications()) {
				if (trapp.getAppliedTo() == referenceLocal) {
					traceReferenceApplication = trapp;
					break;
				}
			}
		}
		// if not, create the trace application
		else {
			traceApplication = TraceApplicator.getInstance()
					.addTraceApplication(applicationModel, traceClassLocal);
		}
		// if not, create the trace reference application
		if (traceReferenceApplication == null)
			traceReferenceApplication = TraceApplicator.getInstance()
					.addTraceReferenceApplication(traceApplication, referenceLocal);
		// open trace application view
		try {
			// The view is opened in every outcome, including when both applications already
			// existed.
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
		// Without a recorded part there is no selection provider to read, so the action is
		// disabled.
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
				// In a tree, the model is the reference's own resource.
				if (selectedObject instanceof EReference) {
					this.selectedReference = (EReference) selectedObject;
					this.model = this.selectedReference.eResource();
					action.setEnabled(true);
					return;
				}
				else if (selectedObject instanceof EditPart) {
					EditPart editPart = (EditPart) selectedObject;
					Object model = editPart.getModel();
					// In a diagram, only edges carry references. The model resource comes from the
					// diagram's root element.
					if (model instanceof Edge) {
						Edge edge = (Edge) model;
						EObject element = edge.getElement();
						if (element instanceof EReference) {
							this.selectedReference = (EReference) element;
							this.model = edge.getDiagram().getElement().eResource();
							action.setEnabled(true);
							return;
						}
					}
				}
			}
		}
		// Any other selection leaves the action disabled.
		action.setEnabled(false);
	}

	/** {@inheritDoc} */
	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}
}
