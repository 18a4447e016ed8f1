/*
 * Context-menu action that turns a trace application model into a tcore Ecore model, saves it next
 * to that model and opens it in the Ecore editor. selectionChanged accepts either a
 * traceapplication file or an ecore file whose trace application model is loaded through
 * TraceApplicator, and it records that model and the file's folder. setActivePart records the part
 * whose window and shell run uses. run depends on both having been called first. A single resource
 * set is kept for the delegate's lifetime, so a resource loaded for one selection stays cached for
 * later ones.
 */
package org.welmevex.traceino.traceapplication.ui.action;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.welmevex.traceino.ecore2tcore.api.TCoreTransformator;
import org.welmevex.traceino.traceapplication.ui.TraceApplicator;

import traceapplication.TraceModelApplication;

public class TransformToTcoreActionDelegate implements IObjectActionDelegate {
	private TraceModelApplication applicationModel;
	/**
	 * getResource(uri, true) loads each URI only once into this set and returns the cached
	 * resource on later calls.
	 */
	private final ResourceSet resourceSet = new ResourceSetImpl();
	private IContainer container;
	private IWorkbenchPart workbenchPart;

	public TransformToTcoreActionDelegate() {
	}

	/** {@inheritDoc} */
	@Override
	public void run(IAction action) {
		// The output name replaces only the last extension, so for example model.traceapplication
		// becomes model.tcore.ecore.
		URI tcoreURI = applicationModel.eResource().getURI().trimFileExtension().appendFileExtension("tcore.ecore");
		Resource tcoreResource = this.resourceSet.createResource(tcoreURI);
		Diagnostic diagnostic = null;
		String errorMessage = null;
		try {
			// transform trace application model into tcore model
			diagnostic = TCoreTransformator.transform(this.applicationModel.eResource(),
					tcoreResource);
			// save the new model
			if (diagnostic.getSeverity() == Diagnostic.OK) {
				// The file is saved only when the transform reports OK. A WARNING severity also
				// skips the save and is reported by the check after the try block.
				tcoreResource.save(Collections.EMPTY_MAP);
				try {
					// The refresh makes the workspace see the newly written file before getFile
					// and openEditor use it. Depth one covers only the folder's direct children,
					// which is where the lookup below searches.
					container.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
				}
				catch (CoreException e) {
					// ignore
				}
				// Retrieve saved file and open it with adequate editor
				IFile tcoreResourceFile = container.getFile(new Path(tcoreURI.lastSegment()));
				// The editor input uses the selected file's folder together with the last segment
				// of the tcore URI.
				IEditorInput input = new FileEditorInput(tcoreResourceFile);
				try {
					workbenchPart.getSite().getWorkbenchWindow().getActivePage()
							.openEditor(input, "org.eclipse.emf.ecore.presentation.EcoreEditorID");
				}
				catch (PartInitException e) {
					e.printStackTrace();
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
		}
		// An IOException leaves diagnostic as it was, so its message is shown. A non-OK transform
		// result supplies the message through its IStatus instead.
		if (diagnostic != null && diagnostic.getSeverity() != Diagnostic.OK) {
			IStatus status = BasicDiagnostic.toIStatus(diagnostic);
			errorMessage = status.getMessage();
		}

		// The dialog appears only on failure. A successful run shows nothing beyond the opened
		// editor.
		if (errorMessage != null) {
			MessageDialog.openError(
					this.workbenchPart.getSite().getShell(), //
					"Error Transforming To Tcore", //
					errorMessage);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// The action is disabled for an empty selection, a non-file selection, other extensions,
		// an unusable traceapplication file, or a missing model.
		if (selection instanceof IStructuredSelection) {
			Object selectedObject = ((IStructuredSelection) selection).getFirstElement();
			if (selectedObject == null) {
				action.setEnabled(false);
			}
			else if (!(selectedObject instanceof IFile)) {
				action.setEnabled(false);
			}
			else {
				IFile file = (IFile) selectedObject;
				// Remembered for run, which refreshes this folder and resolves the output file in
				// it.
				container = file.getParent();
				// getFileExtension returns null for files without an extension, which matches
				// neither.
				boolean ecoreModel = "ecore".equals(file.getFileExtension());
				boolean applicationModel = "traceapplication".equals(file.getFileExtension());
				// check for right file: only ecore or traceapplication files allowed
				if (!ecoreModel && !applicationModel) {
					action.setEnabled(false);
					return;
				}
				// For ecore files, the platform URI is the project name joined with the
				// project-relative path, for example p and model/a.ecore give p/model/a.ecore.
				if (ecoreModel) {
					// compute the platform URI
					String platformURIString =
							file.getProject().getName() + "/" + file.getProjectRelativePath().toString();
					URI modelURI = URI.createPlatformResourceURI(platformURIString, true);
					Resource model = this.resourceSet.getResource(modelURI, true);
					this.applicationModel = TraceApplicator.getInstance().loadTraceApplicationModelForModel(model, false);	
				}
				else if(applicationModel) {
					// A traceapplication file is loaded by its file-system location rather than by
					// a platform URI.
					URI applicationModelURI = URI.createFileURI(file.getRawLocation().toString());
					Resource applicationModelResource = resourceSet.getResource(applicationModelURI, true);
					// The file counts as usable only if its first root object is a
					// TraceModelApplication with at least one trace application.
					boolean applicationModelOK = true;
					List<EObject> contents = applicationModelResource.getContents();
					if(contents.isEmpty())
						applicationModelOK = false;
					else {
						EObject rootElement = contents.get(0);
						if(!(rootElement instanceof TraceModelApplication)) {
							applicationModelOK = false;
						}
						else {
							this.applicationModel = (TraceModelApplication) rootElement;
							if(this.applicationModel.getTraceApplications().isEmpty())
								applicationModelOK = false;
						}
					}
					if(!applicationModelOK) {
						action.setEnabled(false);
						return;
					}
				}
				// This covers the ecore branch, where the loader may yield no application model.
				if(this.applicationModel == null) {
					action.setEnabled(false);
				}
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.workbenchPart = targetPart;
	}
}
