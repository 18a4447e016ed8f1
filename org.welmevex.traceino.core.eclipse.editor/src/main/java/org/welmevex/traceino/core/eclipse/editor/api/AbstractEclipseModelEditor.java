/*
 * Keeps the inherited selected element in step with EObjects selected in workbench editors of the
 * class that getEditorClass names. Construction registers a selection listener and a part listener
 * on the active workbench window, plus a workbench shutdown hook that calls destroy to remove
 * them. Both listeners are created lazily and cached in fields, so destroy can unregister the same
 * instances that were added. The resource set is read from the selected element's resource.
 */
package org.welmevex.traceino.core.eclipse.editor.api;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.welmevex.traceino.core.api.editor.AbstractModelEditor;

public abstract class AbstractEclipseModelEditor extends AbstractModelEditor {

	protected ISelectionListener editorSelectionListener;
	
	protected IPartListener2 editorCloseListener;
	
	public AbstractEclipseModelEditor() {
		// initialize is overridable and runs during construction, before any subclass field
		// initializers or constructor bodies execute.
		initialize();
	}
	
	protected void initialize() {
		attachEditorAdapterListeners();
	}
	
	/**
	 * Registers the selection and part listeners on the active workbench window
	 * and removes them again when the workbench shuts down.
	 */
	protected void attachEditorAdapterListeners() {
		
		// getActiveWorkbenchWindow returns null when no window is active, and then only the
		// shutdown hook below is registered.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			window.getSelectionService().addSelectionListener(createEditorSelectionListener());
			window.getPartService().addPartListener(createEditorCloseListener());
		}
		
		PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener() {
			
			@Override
			public boolean preShutdown(IWorkbench workbench, boolean forced) {
				// Returning true lets the shutdown go ahead once the listeners have been removed.
				destroy();
				return true;
			}
			
			@Override
			public void postShutdown(IWorkbench workbench) {
			}
			
		});

		
		
	}
	
	/**
	 * @return the listener that clears the selected element when a target editor is closed or its input changes
	 */
	protected IPartListener2 createEditorCloseListener() {
		// Repeated calls return the cached instance, so the listener that was added is the one
		// destroy removes.
		if (editorCloseListener == null) {
		
			editorCloseListener = new IPartListener2() {
			
				private boolean isTargetPart(IWorkbenchPartReference partRef) {
					// getPart(false) does not restore a part that was never created; it yields
					// null, which isTargetEditor treats as not a target.
					return isTargetEditor(partRef.getPart(false));
				}
				
				@Override
				public void partVisible(IWorkbenchPartReference partRef) {
				}
				
				@Override
				public void partOpened(IWorkbenchPartReference partRef) {
				}
				
				@Override
				public void partInputChanged(IWorkbenchPartReference partRef) {
					// A new input makes the old selected element stale, so it is cleared.
					if (isTargetPart(partRef)) {
						setSelectedElement(null);
					}
				}
				
				@Override
				public void partHidden(IWorkbenchPartReference partRef) {
				}
				
				@Override
				public void partDeactivated(IWorkbenchPartReference partRef) {
				}
				
				@Override
				public void partClosed(IWorkbenchPartReference partRef) {
					// Closing a target editor drops its element so none of its model is kept as
					// the selection.
					if (isTargetPart(partRef)) {
						setSelectedElement(null);
					}
				}
				
				@Override
				public void partBroughtToTop(IWorkbenchPartReference partRef) {
				}
				
				@Override
				public void partActivated(IWorkbenchPartReference partRef) {
				}
			};			
		}
		
		return editorCloseListener;
		
	}


	/**
	 * @return the listener that tracks the selected element of target editors
	 */
	protected ISelectionListener createEditorSelectionListener() {
		if (editorSelectionListener == null) {
		
			editorSelectionListener = new ISelectionListener() {
			
				@Override
				public void selectionChanged(IWorkbenchPart sourcepart, ISelection selection) {
					if (isTargetEditor(sourcepart)) {
						if (selection instanceof IStructuredSelection) {
							
							// Only the first element of a multi-selection is used.
							Object selectedObject = ((IStructuredSelection) selection).getFirstElement();
							EObject eObject = getSelectionEObject((IEditorPart)sourcepart, selectedObject);
							// A selection that maps to no EObject leaves the previous selected
							// element in place rather than clearing it.
							if (eObject != null) {
								setSelectedElement(eObject);
							}
							
						}					
					}
				}
			};
		}
		
		return editorSelectionListener;
	}

	/**
	 * @param part
	 * @return whether the part is an instance of the editor class
	 */
	private boolean isTargetEditor(IWorkbenchPart part) {
		// isAssignableFrom also accepts subclasses of the editor class.
		return part != null && getEditorClass().isAssignableFrom(part.getClass());
	}
	
	protected void destroy() {
		// Removal uses whichever window is active at call time, and nulling the fields makes the
		// next create call build new listeners.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			if (editorSelectionListener != null) {
				window.getSelectionService().removeSelectionListener(editorSelectionListener);
				editorSelectionListener = null;
			}
			if (editorCloseListener != null) {
				window.getPartService().removePartListener(editorCloseListener);
				editorCloseListener = null;
			}
		}
	}


	protected EObject getSelectionEObject(IEditorPart editor, Object selectedObject) {
		// The default accepts only selections that are already EObjects; an override can map other
		// selection objects using the editor.
		if (selectedObject instanceof EObject) {
			return (EObject) selectedObject;
		}
		return null;
	}

	
	public abstract Class<?> getEditorClass();

	@Override
	public ResourceSet getResourceSet() {
		// Returns null when nothing is selected or the element is not contained in a resource.
		if (selectedElement != null) {
			Resource res = selectedElement.eResource();
			if (res != null) {
				return res.getResourceSet();
			}
		}
		return null;
	}
	
}
