/*
 * Follows the active Ecore tree or diagram editor, resolves that editor's model resource and asks
 * the TraceApplicator singleton for the matching trace application model, which it shows as a tree
 * of trace links, trace references and their property descriptors. Selecting a property descriptor
 * rebuilds an edit area below the tree: a text for descriptions, a direction combo with a "New..."
 * button, or a constraint language combo with Reset and Edit buttons. Each edit runs inside
 * TraceApplicator.applyTraceApplicationModelModification, then marks the view dirty and refreshes
 * the tree. Editor selections are mapped back to the application that targets the selected
 * element, and applicator notifications reload the tree. Saving goes through the applicator, and a
 * toolbar job transforms the application model into a sibling ".tcore.ecore" resource, saves it
 * and opens it in the Ecore editor.
 */
package org.welmevex.traceino.traceapplication.ui.view;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.presentation.EcoreEditor;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecoretools.diagram.part.EcoreDiagramEditor;
import org.eclipse.gef.EditPart;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Edge;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditor;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.welmevex.traceino.core.api.evaluation.EvaluationException;
import org.welmevex.traceino.core.api.evaluation.constraint.ConstraintEvaluationException;
import org.welmevex.traceino.core.api.evaluation.constraint.ConstraintEvaluatorFactory;
import org.welmevex.traceino.core.api.evaluation.constraint.IConstraintEvaluator;
import org.welmevex.traceino.core.api.evaluation.constraint.IExpression;
import org.welmevex.traceino.core.api.util.TraceinoUtil;
import org.welmevex.traceino.core.eclipse.editor.api.StringStorageEditorInput;
import org.welmevex.traceino.ecore2tcore.api.TCoreTransformator;
import org.welmevex.traceino.traceapplication.ui.Activator;
import org.welmevex.traceino.traceapplication.ui.TraceApplicationException;
import org.welmevex.traceino.traceapplication.ui.TraceApplicator;

import traceapplication.AbstractApplication;
import traceapplication.AbstractConstraintableApplication;
import traceapplication.TraceApplication;
import traceapplication.TraceConstraint;
import traceapplication.TraceDirection;
import traceapplication.TraceModelApplication;
import traceapplication.TraceReferenceApplication;
import traceapplication.TraceapplicationFactory;

/**
 * Trace Application View.
 * 
 */
public class TraceApplicationView extends ViewPart implements Observer, ISaveablePart {

	/**
	 * Identifier under which this view is known to the workbench.
	 */
	public static final String ID = "org.welmevex.traceino.traceapplication.ui.TraceApplicationView"; //$NON-NLS-1$

	/**
	 * Tree whose input is the TraceModelApplication returned by getApplicationModel;
	 * updateControls resets it whenever the tracked editor changes or the applicator notifies.
	 */
	private TreeViewer tracedApplicationTreeViewer;
	/**
	 * Last editor handed to setEditor; it is compared by identity, so activating the same editor
	 * again does not reload anything.
	 */
	private IEditorPart editor;
	/**
	 * Model resource of the tracked Ecore or diagram editor, and the key for loading the
	 * application model; it is null when no such editor is tracked.
	 */
	private Resource model;
	/**
	 * Kept for its shell and display, and because its size decides the sash orientation.
	 */
	private Composite parent;
	private SashForm sashForm;
	private Label propertyNameLabel;
	private Composite propertyWidgetComposite;
	/**
	 * Value reported by isDirty; every change goes through setDirty or doSave, which both fire
	 * PROP_DIRTY.
	 */
	private boolean dirty;
	private ISelectionListener selectionListener;
	private Action transformToTcoreAction;
	private IResourceChangeListener resourceChangeListener;
	private IPartListener2 partListener;
	/**
	 * Constraint language picked in the constraint combo; it is set each time the constraint area
	 * is built and read when an evaluator is created for editing.
	 */
	protected String constraintLanguage;

	public TraceApplicationView() {
		// A new view starts with nothing to save.
		dirty = false;
	}

	/**
	 * Create contents of the view part.
	 * 
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		// Stored first because getSashOrientation, called below, reads the parent's size.
		this.parent = parent;

		// Handle Control Resized event to refresh orientation
		this.parent.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				refreshOrientation();
			}
		});

		Composite container = new Composite(parent, SWT.NONE);
		GridLayout containerLayout = new GridLayout(1, false);
		containerLayout.verticalSpacing = 0;
		container.setLayout(containerLayout);

		// Orientation comes from the parent size at creation; a parent that is not wider than
		// tall, such as 0x0, starts vertical, and the resize listener corrects it later.
		sashForm = new SashForm(container, getSashOrientation());
		sashForm.setSashWidth(10);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Create composite for upper elements
		Composite modelsComposite = new Composite(sashForm, SWT.NONE);
		modelsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout modelsCompositeGridLayout = new GridLayout(1, false);
		modelsCompositeGridLayout.marginWidth = 0;
		modelsCompositeGridLayout.marginHeight = 0;
		modelsComposite.setLayout(modelsCompositeGridLayout);

		// Create trace applications table
		tracedApplicationTreeViewer = new TreeViewer(modelsComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.SINGLE);
		tracedApplicationTreeViewer.getTree().setHeaderVisible(true);
		tracedApplicationTreeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The selection listener and label provider below handle TraceApplication,
		// TraceReferenceApplication and ApplicationPropertyDescriptor elements.
		tracedApplicationTreeViewer.setContentProvider(new TraceApplicationTreeContentProvider());
		tracedApplicationTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				if (selection instanceof IStructuredSelection) {
					IStructuredSelection structSelection = (IStructuredSelection) selection;
					// An empty selection leaves the edit area as it is, while selecting an
					// application rather than a descriptor clears it.
					if (!structSelection.isEmpty()) {
						Object selectedItem = structSelection.getFirstElement();
						if (selectedItem instanceof ApplicationPropertyDescriptor) {
							ApplicationPropertyDescriptor descr = (ApplicationPropertyDescriptor) selectedItem;
							showPropertyComposite(descr);
						} else {
							showPropertyComposite(null);
						}
					}
				}
			}
		});

		TreeViewerColumn columnElement = new TreeViewerColumn(tracedApplicationTreeViewer, SWT.LEFT);
		columnElement.getColumn().setText("Trace Applications");
		columnElement.getColumn().setMoveable(true);

		TreeColumnLayout tableColumnLayout = new TreeColumnLayout();
		// The TreeColumnLayout replaces the GridLayout set above; with a single weighted column,
		// that column takes the whole width.
		modelsComposite.setLayout(tableColumnLayout);
		tableColumnLayout.setColumnData(columnElement.getColumn(), new ColumnWeightData(80));

		columnElement.setLabelProvider(new ColumnLabelProvider() {
			// Images are created once per label provider and released in its dispose; three come
			// from the EMF edit plugin's icons and two from this plugin.
			private final Image traceApplicationImage = Activator.imageDescriptorFromPlugin("org.eclipse.emf.ecore.edit", "icons/full/obj16/EClass.gif").createImage();
			private final Image traceReferenceApplicationImage = Activator.imageDescriptorFromPlugin("org.eclipse.emf.ecore.edit", "icons/full/obj16/EReference.gif").createImage();
			private final Image constraintImage = Activator.imageDescriptorFromPlugin("org.eclipse.emf.ecore.edit", "icons/full/obj16/EGenericType.gif").createImage();
			private final Image directionImage = Activator.getImageDescriptor("icons/direction.gif").createImage();
			private final Image descriptionImage = Activator.getImageDescriptor("icons/description.gif").createImage();

			@Override
			public Image getImage(Object element) {
				if (element instanceof TraceApplication) {
					return traceApplicationImage;
				} else if (element instanceof TraceReferenceApplication) {
					return traceReferenceApplicationImage;
				} else if (element instanceof ApplicationPropertyDescriptor) {
					ApplicationPropertyDescriptor descr = (ApplicationPropertyDescriptor) element;

					// Descriptors are matched by feature name; any other name falls through to the
					// default image of ColumnLabelProvider.
					if (descr.getName().equals("description")) {
						return descriptionImage;
					} else if (descr.getName().equals("constraint")) {
						return constraintImage;
					} else if (descr.getName().equals("direction")) {
						return directionImage;
					}
				}
				return super.getImage(element);
			}

			@Override
			public String getText(Object element) {
				if (element instanceof TraceApplication) {
					TraceApplication traceApp = (TraceApplication) element;
					// The casts expect a trace link to be applied to an EClass and a trace
					// reference to an EReference.
					EClass refClass = (EClass) traceApp.getAppliedTo();
					return "Trace Link " + refClass.getName();
				} else if (element instanceof TraceReferenceApplication) {
					TraceReferenceApplication traceRefApp = (TraceReferenceApplication) element;
					EReference refReference = (EReference) traceRefApp.getAppliedTo();
					return "Trace Reference " + refReference.getName() + " (Type: " + refReference.getEType().getName() + ")";
				} else if (element instanceof ApplicationPropertyDescriptor) {
					ApplicationPropertyDescriptor descr = (ApplicationPropertyDescriptor) element;
					EObject owner = descr.getOwner();
					// The feature is looked up by the descriptor's name on the owner's EClass;
					// when no such feature exists the text shows "n/a".
					EStructuralFeature feature = owner.eClass().getEStructuralFeature(descr.getName());

					String value;
					if (feature != null) {
						Object featureValue = owner.eGet(feature);
						if (featureValue != null) {
							if (featureValue instanceof String) {
								value = featureValue.toString();
								// Long strings are cut for display, so a 60-character description
								// shows its first 50 characters followed by "...".
								if (value.length() > 50) {
									value = value.substring(0, 50) + "...";
								}
							} else if (featureValue instanceof TraceConstraint) {
								TraceConstraint traceConstraint = (TraceConstraint) featureValue;
								// Constraints return early, so their text has no descriptor label
								// prefix, unlike the other branches.
								return "Constraint (" + traceConstraint.getLang() + ") " + traceConstraint.getValue();
							} else if (featureValue instanceof TraceDirection) {
								TraceDirection direction = (TraceDirection) featureValue;
								List<String> parentDirectionNames = new ArrayList<String>();
								TraceDirection parentDirection = direction.getParentDirection();
								// Collects ancestor names from nearest to farthest: for C under B
								// under A the list is [B, A], reversed to [A, B], giving "A > B >
								// C".
								while (parentDirection != null) {
									parentDirectionNames.add(parentDirection.getName());
									parentDirection = parentDirection.getParentDirection();
								}
								if (!parentDirectionNames.isEmpty()) {
									Collections.reverse(parentDirectionNames);
									String parentString = TraceinoUtil.joinStringCollection(parentDirectionNames, " > ");
									value = parentString + " > " + direction.getName();
								} else {
									value = direction.getName();
								}
							} else if (featureValue instanceof EObject) {
								// Other model elements are labelled through
								// TraceinoUtil.getElementLabel.
								value = TraceinoUtil.getElementLabel((EObject) featureValue, true, false);
							} else {
								value = featureValue.toString();
							}
						} else {
							// An unset value leaves only the descriptor label and a trailing
							// space.
							value = "";
						}
					} else {
						value = "n/a";
					}

					return descr.getLabel() + " " + value;
				}
				// Any other element type is shown as "n/a".
				return "n/a";
			}

			@Override
			public void dispose() {
				// SWT images hold system resources, so every image created above is disposed with
				// the provider.
				traceApplicationImage.dispose();
				traceReferenceApplicationImage.dispose();
				constraintImage.dispose();
				directionImage.dispose();
				descriptionImage.dispose();
				super.dispose();
			}
		});

		// Lower sash pane: a property name label above a composite whose children
		// showPropertyComposite replaces on every selection.
		Composite propertiesComposite = new Composite(sashForm, SWT.NONE);
		GridLayout propertiesCompositeLayout = new GridLayout(1, false);
		propertiesCompositeLayout.marginTop = 5;
		propertiesCompositeLayout.marginHeight = 0;
		propertiesCompositeLayout.marginWidth = 0;
		propertiesComposite.setLayout(propertiesCompositeLayout);

		propertyNameLabel = new Label(propertiesComposite, SWT.NONE);
		propertyNameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		propertyNameLabel.setText("");

		propertyWidgetComposite = new Composite(propertiesComposite, SWT.NONE);
		GridLayout propertyWidgetCompositeLayout = new GridLayout(1, false);
		propertyWidgetCompositeLayout.marginHeight = 0;
		propertyWidgetCompositeLayout.marginWidth = 0;
		propertyWidgetComposite.setLayout(propertyWidgetCompositeLayout);
		propertyWidgetComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Add a placeholder label
		Label placeHolder = new Label(propertyWidgetComposite, SWT.NONE);
		// Fills the widget area until the first call to showPropertyComposite disposes it.
		placeHolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// The tree pane gets 3 of every 5 parts of the sash and the property pane gets 2.
		sashForm.setWeights(new int[] { 3, 2 });

		// Add a PartListener that listens to any active part to go with the currently opened editor
		partListener = new IPartListener2() {
			@Override
			public void partVisible(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partOpened(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partInputChanged(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partHidden(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partDeactivated(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partClosed(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partBroughtToTop(IWorkbenchPartReference partRef) {
			}

			// Only activation moves the view to another editor; activating a view that is not an
			// editor, including this one, keeps the current editor and model.
			@Override
			public void partActivated(IWorkbenchPartReference partRef) {
				// get active part
				IWorkbenchPart workbenchPart = partRef.getPart(false);

				// check for the case that it is the trace application view itself
				if (workbenchPart == TraceApplicationView.this) {
					return;
				}

				if (workbenchPart instanceof IEditorPart) {
					setEditor((IEditorPart) workbenchPart);
				}
			}
		};
		// Registered on the page that is active when the view is created.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().addPartListener(partListener);

		// Add Transform to Tcore ToolbarItem
		IToolBarManager toolBarManager = this.getViewSite().getActionBars().getToolBarManager();
		this.transformToTcoreAction = new Action() {
			@Override
			public void run() {
				// Resolved on the UI thread when the action runs, and captured so that the job
				// works on the model shown at click time.
				final TraceModelApplication appModel = getApplicationModel();
				if (appModel == null) {
					MessageDialog.openError(parent.getShell(), "Error Creating TCore Model", "Trace application model not found.");
					return;
				}

				// The resource to save TCore model into
				final URI tcoreResourceURI = model.getURI().trimFileExtension().appendFileExtension("tcore.ecore");
				// A fresh resource set, so the generated resource is not added to the set of the
				// edited model.
				ResourceSet rs = new ResourceSetImpl();
				final Resource tcoreResource = rs.createResource(tcoreResourceURI);

				Job job = new Job("TCore Model Generation") {
					@Override
					protected IStatus run(final IProgressMonitor monitor) {
						// Two work units: one for the transformation and one for saving.
						monitor.beginTask("Running Tcore Transformation", 2);
						String errorMessage = null;
						try {
							// A non-OK diagnostic only records its message; saving still runs
							// afterwards.
							Diagnostic diagnostic = TCoreTransformator.transform(appModel.eResource(), tcoreResource);
							if (diagnostic.getSeverity() != Diagnostic.OK) {
								errorMessage = diagnostic.getMessage();
							}
						} catch (IOException e) {
							e.printStackTrace();
							errorMessage = e.getMessage();
						} finally {
							monitor.worked(1);
						}

						// A save failure replaces any error message recorded by the
						// transformation.
						boolean saved = false;

						monitor.subTask("Saving Tcore Model");
						try {
							tcoreResource.save(Collections.EMPTY_MAP);
							saved = true;
						} catch (IOException e1) {
							e1.printStackTrace();
							errorMessage = e1.getMessage();
						} finally {
							monitor.worked(1);
						}

						final boolean savedFinal = saved;
						final String errorMessageFinal = errorMessage;
						// Refreshing the workspace, opening an editor and showing dialogs must
						// happen on the display thread, not on the job's thread.
						parent.getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								if (savedFinal) {
									// For platform:/resource/p/m/foo.tcore.ecore the segments are
									// [resource, p, m, foo.tcore.ecore], so segment 1 is the
									// project name "p".
									IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(tcoreResourceURI.segment(1));
									if (project == null) {
										return;
									}

									// Dropping the first two segments leaves the project-relative
									// path, "m/foo.tcore.ecore" in the example above.
									List<String> uriSegments = new ArrayList<String>(tcoreResourceURI.segmentsList());
									uriSegments.remove(0);
									uriSegments.remove(0);
									String relativeModelPath = TraceinoUtil.joinStringCollection(uriSegments, "/");

									// Refresh the model folder
									URI modelFolderURI = URI.createURI(relativeModelPath).trimSegments(0);
									IFolder modelFolder = project.getFolder(modelFolderURI.toString());
									try {
										modelFolder.refreshLocal(IFolder.DEPTH_ONE, new NullProgressMonitor());
									} catch (CoreException e) {
										e.printStackTrace();
									}

									IFile tcoreResourceFile = project.getFile(relativeModelPath);
									IEditorInput input = new FileEditorInput(tcoreResourceFile);
									try {
										// Opens the generated file with the EMF Ecore editor,
										// selected by that editor's ID.
										getSite().getWorkbenchWindow().getActivePage().openEditor(input, "org.eclipse.emf.ecore.presentation.EcoreEditorID");
									} catch (PartInitException e) {
										e.printStackTrace();
									}
								}

								monitor.done();

								if (errorMessageFinal != null) {
									MessageDialog.openError(parent.getShell(), "Error Creating TCore Model", errorMessageFinal);
								}
							}
						});

						// The job always reports OK; failures reach the user through the error
						// dialog above instead.
						return Status.OK_STATUS;
					}
				};

				// A user job, so the workbench shows its progress to the user.
				job.setUser(true);
				job.schedule();
			}
		};
		transformToTcoreAction.setImageDescriptor(Activator.getImageDescriptor("icons/generate_tcore.gif"));
		transformToTcoreAction.setToolTipText("Transform to Tcore");
		// Stays disabled until updateControls finds an application model for the tracked editor.
		transformToTcoreAction.setEnabled(false);
		toolBarManager.add(transformToTcoreAction);

		// Add Save ToolbarItem
		Action saveApplicationModelAction = new SaveApplicationModelAction(this);
		saveApplicationModelAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ETOOL_SAVE_EDIT));
		saveApplicationModelAction.setEnabled(false);
		saveApplicationModelAction.setToolTipText("Save Changes");
		toolBarManager.add(saveApplicationModelAction);

		// Syncs with the editor that is already active, so a model is shown without waiting for an
		// activation event.
		IEditorPart openedEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		setEditor(openedEditor);

		// add selection listener that listens to changes of selection in editors
		selectionListener = new ISelectionListener() {

			@Override
			public void selectionChanged(IWorkbenchPart part, ISelection selection) {
				if (!(part instanceof IEditorPart)) {
					return;
				}

				if (!(part instanceof EcoreEditor) && !(part instanceof EcoreDiagramEditor)) {
					return;
				}

				if (selection instanceof IStructuredSelection) {
					IStructuredSelection structSelection = (IStructuredSelection) selection;
					if (structSelection.isEmpty()) {
						return;
					}

					Object selectedObject = structSelection.getFirstElement();
					handleEditorSelection((IEditorPart) part, selectedObject);
				}
			}
		};
		this.getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(selectionListener);

		// Registered only for PRE_DELETE events, and it only prints the location of resources
		// whose extension is "traceapplication".
		resourceChangeListener = new IResourceChangeListener() {
			@Override
			public void resourceChanged(IResourceChangeEvent event) {
				IResource res = event.getResource();
				String currentFileExtension = res.getFileExtension();
				if (!"traceapplication".equals(currentFileExtension)) {
					return;
				}
				System.out.println("delete:" + res.getLocation().toString());
			}
		};
		ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener, IResourceChangeEvent.PRE_DELETE);

		// Registers for applicator changes; removed again in dispose.
		TraceApplicator.getInstance().addObserver(this);
	}

	/**
	 * Tree editors select EObjects directly, while diagram editors select EditParts whose notation
	 * Node or Edge points at the semantic element; any other selection is ignored.
	 */
	private void handleEditorSelection(IEditorPart editor, Object selectedObject) {
		// check if its an eobject or there is a mapping to one
		EObject selectedEObject = null;
		if (selectedObject instanceof EObject) {
			selectedEObject = (EObject) selectedObject;
		} else if (selectedObject instanceof EditPart) {
			EditPart editPart = (EditPart) selectedObject;
			Object model = editPart.getModel();
			if (model instanceof Node || model instanceof Edge) {
				selectedEObject = ((View) model).getElement();
			}
		}

		if (selectedEObject != null) {
			AbstractApplication application = findApplication(selectedEObject);
			if (application != null) {
				// Selects and reveals the application; this fires the tree's own selection
				// listener, which clears the edit area because an application is not a descriptor.
				tracedApplicationTreeViewer.setSelection(new StructuredSelection(application), true);
			}
		}
	}

	/**
	 * Depth-first scan over every element of the application model. EcoreUtil.equals compares
	 * structure rather than identity, so an equal copy of the target loaded in another resource
	 * set also matches.
	 */
	private AbstractApplication findApplication(EObject targetObject) {
		TraceModelApplication model = getApplicationModel();
		if (model == null) {
			return null;
		}

		TreeIterator<EObject> contentIterator = model.eAllContents();
		AbstractApplication application = null;
		// The scan stops at the first application whose applied-to element matches.
		while (contentIterator.hasNext() && application == null) {
			EObject obj = contentIterator.next();
			if (obj instanceof AbstractApplication) {
				EObject currentTarget = ((AbstractApplication) obj).getAppliedTo();
				if (EcoreUtil.equals(currentTarget, targetObject)) {
					application = (AbstractApplication) obj;
				}
			}
		}

		return application;
	}

	private void refresh() {
		// Called after each edit so that labels show the new values.
		tracedApplicationTreeViewer.refresh();
	}

	/**
	 * Disposes the previous widgets, then builds new ones from the owner's type and the
	 * descriptor's name; a null descriptor clears the label, and a name with no matching branch
	 * leaves only the label.
	 */
	private void showPropertyComposite(final ApplicationPropertyDescriptor descr) {
		// First remove old property widget controls
		for (Control child : propertyWidgetComposite.getChildren()) {
			// Children are disposed before new ones are created, so the composite only ever holds
			// the widgets of one descriptor.
			if (!child.isDisposed()) {
				child.dispose();
			}
		}

		if (descr != null) {
			propertyNameLabel.setText(descr.getLabel() + ":");
			final EObject owner = descr.getOwner();
			if (owner instanceof TraceApplication) {
				final TraceApplication trace = (TraceApplication) owner;
				if (descr.getName().equals("description")) {
					// description needs a text widget
					final Text descriptionInput = new Text(propertyWidgetComposite, SWT.BORDER | SWT.WRAP | SWT.MULTI);
					descriptionInput.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
					String traceDescription = trace.getDescription();
					if (traceDescription != null) {
						descriptionInput.setText(traceDescription);
					}
					// Every key release writes the whole text to the model; an empty text is
					// stored as null, which unsets the description.
					descriptionInput.addKeyListener(new KeyAdapter() {
						@Override
						public void keyReleased(KeyEvent e) {
							String value = descriptionInput.getText();
							if ("".equals(value)) {
								value = null;
							}
							final String valueFinal = value;
							// The application model is resolved again on each key event through
							// getApplicationModel.
							TraceApplicator.getInstance().applyTraceApplicationModelModification(getApplicationModel(), new Runnable() {
								@Override
								public void run() {
									trace.setDescription(valueFinal);
								}
							});
							setDirty(true);
							refresh();
						}
					});
				}
			} else if (owner instanceof TraceReferenceApplication) {
				// The first root of the owner's resource is cast to TraceModelApplication and used
				// as the owner of all directions.
				if (descr.getName().equals("direction")) {
					Resource resource = owner.eResource();
					List<EObject> contents = resource.getContents();
					if (!contents.isEmpty()) {
						// Add direction selector
						final TraceModelApplication model = (TraceModelApplication) contents.get(0);
						final ComboViewer directionComboViewer = new ComboViewer(propertyWidgetComposite, SWT.READ_ONLY);
						directionComboViewer.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
						directionComboViewer.setContentProvider(ArrayContentProvider.getInstance());
						directionComboViewer.setLabelProvider(new LabelProvider() {
							@Override
							public String getText(Object element) {
								if (element instanceof EObject) {
									// Indents by depth: a direction with two ancestors gives new
									// char[2], whose two NUL characters each become two spaces, so
									// four spaces in total.
									TraceDirection direction = (TraceDirection) element;
									int parentCount = 0;
									TraceDirection parentDirection = direction.getParentDirection();
									while (parentDirection != null) {
										parentDirection = parentDirection.getParentDirection();
										parentCount++;
									}
									return new String(new char[parentCount]).replace("\0", "  ") + direction.getName();
								}
								return super.getText(element);
							}
						});
						directionComboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
							@Override
							public void selectionChanged(SelectionChangedEvent event) {
								ISelection selection = event.getSelection();
								if (selection instanceof IStructuredSelection) {
									IStructuredSelection structSelection = (IStructuredSelection) selection;
									if (!structSelection.isEmpty()) {
										final TraceDirection selectedDirection = (TraceDirection) structSelection.getFirstElement();
										final TraceDirection currentDirection = ((TraceReferenceApplication) owner).getDirection();
										// StructuredViewer.setSelection fires this listener as
										// well, so this identity check keeps the initial selection
										// below, and the selection after "New...", from writing
										// again or marking the view dirty.
										if (selectedDirection == currentDirection) {
											return;
										}
										TraceApplicator.getInstance().applyTraceApplicationModelModification(model, new Runnable() {
											@Override
											public void run() {
												((TraceReferenceApplication) owner).setDirection(selectedDirection);
											}
										});
										setDirty(true);
										refresh();
									}
								}
							}
						});

						// Ordered so that each direction is followed by its subtree, which matches
						// the indentation of the label provider.
						final List<TraceDirection> directionOrderedList = buildStructuredDirectionsList(model.getDirections());
						directionComboViewer.setInput(directionOrderedList);
						TraceDirection currentDirection = ((TraceReferenceApplication) owner).getDirection();
						if (currentDirection != null) {
							directionComboViewer.setSelection(new StructuredSelection(currentDirection));
						}

						// Add a new button
						final Button newDirectionButton = new Button(propertyWidgetComposite, SWT.NONE);
						GridData newDirectionButtonLayoutData = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
						newDirectionButtonLayoutData.widthHint = 60;
						newDirectionButton.setLayoutData(newDirectionButtonLayoutData);
						newDirectionButton.setText("New...");
						newDirectionButton.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								// The dialog receives the ordered list to offer parent choices.
								NewTraceDirectionDialog dialog = new NewTraceDirectionDialog(parent.getShell(), directionOrderedList);
								int result = dialog.open();
								if (result == Window.OK) {
									final TraceDirection parentDirection = dialog.getParentDirection();
									final String name = dialog.getName();
									// The direction is created outside the modification; naming
									// it, linking it to its parent and attaching it to the model
									// and owner happen inside.
									final TraceDirection newDirection = TraceapplicationFactory.eINSTANCE.createTraceDirection();
									TraceApplicator.getInstance().applyTraceApplicationModelModification(model, new Runnable() {
										@Override
										public void run() {
											newDirection.setName(name);
											newDirection.setParentDirection(parentDirection);
											model.getDirections().add(newDirection);
											((TraceReferenceApplication) owner).setDirection(newDirection);
										}
									});
									setDirty(true);
									refresh();
									// The list is refilled in place because it is the final
									// variable this listener captures, so the next dialog sees the
									// new direction too.
									directionOrderedList.clear();
									List<TraceDirection> directionOrderedListNew = buildStructuredDirectionsList(model.getDirections());
									directionOrderedList.addAll(directionOrderedListNew);
									directionComboViewer.setInput(directionOrderedList);
									directionComboViewer.setSelection(new StructuredSelection(newDirection));
								}
							}
						});
					}
				}
			}

			// Not an else branch: any constrainable owner also gets the constraint widgets, which
			// are only built for the "constraint" descriptor.
			if (owner instanceof AbstractConstraintableApplication) {
				final AbstractConstraintableApplication constraintedApplication = (AbstractConstraintableApplication) owner;
				if (descr.getName().equals("constraint")) {
					// Add constraint language selector
					final Combo constraintLangCombo = new Combo(propertyWidgetComposite, SWT.READ_ONLY);
					constraintLangCombo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
					// Picking a language only updates constraintLanguage; the stored constraint
					// changes only when an edit is saved in the external editor.
					constraintLangCombo.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							String selectedLanguage = constraintLangCombo.getText();
							if (selectedLanguage == null || selectedLanguage.isEmpty()) {
								throw new RuntimeException("No constraint language selected.");
							}
							constraintLanguage = constraintLangCombo.getText();
						}
					});

					Set<String> avLanguages = ConstraintEvaluatorFactory.getInstance().getAvailableLanguages();
					for (String avLanguage : avLanguages) {
						constraintLangCombo.add(avLanguage);
					}
					final TraceConstraint currentConstraint = constraintedApplication.getConstraint();

					// An existing constraint preselects its own language; otherwise the first
					// language the factory lists is selected.
					if (currentConstraint != null) {
						String constraintLang = currentConstraint.getLang();
						constraintLangCombo.setText(constraintLang);
						this.constraintLanguage = constraintLang;
					} else if (!avLanguages.isEmpty()) {
						constraintLangCombo.select(0);
						this.constraintLanguage = constraintLangCombo.getText();
					}

					// Add constraint input
					final Text constraintInput = new Text(propertyWidgetComposite, SWT.BORDER | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
					constraintInput.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
					TraceConstraint traceConstraint = constraintedApplication.getConstraint();
					if (traceConstraint != null) {
						constraintInput.setText(traceConstraint.getValue());
					}

					// Created for the language selected while the area is built; its editor ID
					// decides once whether Edit is enabled.
					final IConstraintEvaluator cEvaluator = ConstraintEvaluatorFactory.getInstance().createEvaluator(constraintLanguage);
					final String constraintEditorID = cEvaluator.getEditorID();

					// Add buttons
					Composite constraintButtonsComposite = new Composite(propertyWidgetComposite, SWT.NONE);
					constraintButtonsComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false, 1, 1));
					GridLayout constraintButtonsCompositeLayout = new GridLayout(2, false);
					constraintButtonsCompositeLayout.marginHeight = 0;
					constraintButtonsCompositeLayout.marginWidth = 0;
					constraintButtonsComposite.setLayout(constraintButtonsCompositeLayout);

					// Add a reset button
					final Button resetConstraintButton = new Button(constraintButtonsComposite, SWT.NONE);
					GridData resetConstraintButtonLayoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
					resetConstraintButtonLayoutData.widthHint = 60;
					resetConstraintButton.setLayoutData(resetConstraintButtonLayoutData);
					resetConstraintButton.setText("Reset");
					// Enabled from the constraint present when the area is built.
					resetConstraintButton.setEnabled(traceConstraint != null);
					resetConstraintButton.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							constraintInput.setText("");

							// A TraceApplication sits directly in the model, while other
							// applications are two containers below it.
							final TraceModelApplication modelApplication;
							if (constraintedApplication instanceof TraceApplication) {
								modelApplication = (TraceModelApplication) constraintedApplication.eContainer();
							} else {
								modelApplication = (TraceModelApplication) constraintedApplication.eContainer().eContainer();
							}
							TraceApplicator.getInstance().applyTraceApplicationModelModification(modelApplication, new Runnable() {
								@Override
								public void run() {
									constraintedApplication.setConstraint(null);
								}
							});
							setDirty(true);
							refresh();
						}
					});

					// Add an edit button
					final Button editConstraintButton = new Button(constraintButtonsComposite, SWT.NONE);
					GridData editConstraintButtonLayoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
					editConstraintButtonLayoutData.widthHint = 60;
					editConstraintButton.setLayoutData(editConstraintButtonLayoutData);
					editConstraintButton.setText("Edit...");
					editConstraintButton.setEnabled(constraintEditorID != null);

					editConstraintButton.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							TraceConstraint traceConstraint = constraintedApplication.getConstraint();
							final String traceConstraintInput;
							// A missing or empty constraint opens the editor with "self".
							if (traceConstraint == null || "".equals(traceConstraint.getValue())) {
								traceConstraintInput = "self";
							} else {
								traceConstraintInput = traceConstraint.getValue();
							}

							EClass contextType;
							String editorTitle = null;
							if (constraintedApplication instanceof TraceReferenceApplication) {
								// A reference constraint is evaluated against the referenced type,
								// and a link constraint against the linked EClass.
								contextType = (EClass) ((EReference) constraintedApplication.getAppliedTo()).getEType();
								editorTitle = "Trace Reference Constraint";
							} else {
								contextType = (EClass) constraintedApplication.getAppliedTo();
								editorTitle = "Trace Constraint";
							}

							// A new evaluator is made from the language currently selected, so a
							// language picked after the area was built is the one used.
							final IConstraintEvaluator _cEvaluator = ConstraintEvaluatorFactory.getInstance().createEvaluator(constraintLanguage);
							final String _constraintEditorID = _cEvaluator.getEditorID();
							final IExpression expr;
							try {
								expr = _cEvaluator.createExpression(contextType, traceConstraintInput);
							} catch (ConstraintEvaluationException e1) {
								throw new RuntimeException(e1);
							}

							if (_constraintEditorID != null) {
								final StringStorageEditorInput input = new StringStorageEditorInput(expr.getExpression(), editorTitle);
								model.getResourceSet().getPackageRegistry();

								// make sure the root package is registered globally
								EPackage rootPackage = TraceinoUtil.getRootPackage(contextType);
								String rootPackageURI = rootPackage.getNsURI();
								// Registration only happens when no package is known for that
								// namespace URI, so an existing registration is kept.
								if (EPackage.Registry.INSTANCE.getEPackage(rootPackageURI) == null) {
									EPackage.Registry.INSTANCE.put(rootPackageURI, rootPackage);
								}

								try {
									IEditorPart editor = getSite().getWorkbenchWindow().getActivePage().openEditor(input, _constraintEditorID);

									// The editor going from dirty to clean is taken as a save: the
									// document is read, parsed and written into the constraint.
									editor.addPropertyListener(new IPropertyListener() {
										@Override
										public void propertyChanged(Object source, int propId) {
											if (propId == IEditorPart.PROP_DIRTY) {
												if (((IEditorPart) source).isDirty() == false) {
													// The cast expects the constraint editor to be an
													// AbstractDecoratedTextEditor.
													IDocumentProvider documentProvider = ((AbstractDecoratedTextEditor) editor).getDocumentProvider();
													IDocument document = documentProvider.getDocument(input);
													String editorInput = document.get();

													String bodyExpression;
													try {
														// The saved document text is passed through the
														// expression's parseBodyExpression, and its result
														// is what gets shown and stored.
														bodyExpression = expr.parseBodyExpression(editorInput);
													} catch (EvaluationException e) {
														throw new RuntimeException(e);
													}
													// The edit area may have been rebuilt for another
													// descriptor while the external editor was open,
													// which disposes this text.
													if (!constraintInput.isDisposed()) {
														constraintInput.setText(bodyExpression);
													}

													final TraceModelApplication model;
													if (constraintedApplication instanceof TraceReferenceApplication) {
														model = (TraceModelApplication) constraintedApplication.eContainer().eContainer();
													} else {
														model = (TraceModelApplication) constraintedApplication.eContainer();
													}
													TraceApplicator.getInstance().applyTraceApplicationModelModification(model, new Runnable() {
														@Override
														public void run() {
															// Creates the constraint when none exists, then
															// records the editing evaluator's language together
															// with the new body.
															TraceConstraint localTraceConstraint = constraintedApplication.getConstraint();
															if (localTraceConstraint == null) {
																localTraceConstraint = TraceapplicationFactory.eINSTANCE.createTraceConstraint();
																constraintedApplication.setConstraint(localTraceConstraint);
															}
															localTraceConstraint.setLang(_cEvaluator.getLanguage());
															localTraceConstraint.setValue(bodyExpression);
														}
													});
													setDirty(true);
													refresh();
												}
											}
										}
									});
								} catch (PartInitException e1) {
									throw new RuntimeException(e1);
								}

							}
						}
					});
				}
			}
		} else {
			// Without a descriptor only the name label is cleared; the old widgets were already
			// disposed above.
			propertyNameLabel.setText("");
		}
		// Lays out again because the children were replaced.
		propertyWidgetComposite.layout();
	}

	/**
	 * builds up a list in which the direction items are ordered hierarchically
	 * 
	 * @param directions
	 *            - the unordered list of directions
	 * @return - the ordered list
	 */
	private List<TraceDirection> buildStructuredDirectionsList(List<TraceDirection> directions) {
		// Pre-order flattening: for [B with parent A, A, C] the roots are [A, C], giving A, B, C.
		// A direction appears only if it can be reached from a root through getSubDirections.
		List<TraceDirection> directionsList = new ArrayList<TraceDirection>();
		// 1. get all root directions (i.e. without parents)
		List<TraceDirection> rootDirections = new ArrayList<TraceDirection>();
		for (TraceDirection td : directions) {
			if (td.getParentDirection() == null) {
				rootDirections.add(td);
			}
		}
		// second, add them to our list and then recursively add their sub directions
		for (TraceDirection rootDirection : rootDirections) {
			directionsList.add(rootDirection);
			addSubDirectionsToList(rootDirection.getSubDirections(), directionsList);
		}

		return directionsList;
	}

	private void addSubDirectionsToList(List<TraceDirection> subDirections, List<TraceDirection> targetList) {
		// Depth-first: each sub direction is added right before its own subtree.
		for (TraceDirection subDirection : subDirections) {
			targetList.add(subDirection);
			addSubDirectionsToList(subDirection.getSubDirections(), targetList);
		}
	}

	private void setDiagramEditor(EcoreDiagramEditor editor) {
		// Uses the resource of the diagram's semantic root element as the model.
		Diagram diagram = editor.getDiagram();
		Resource resource = diagram.getElement().eResource();
		setModel(resource);
	}

	private void setModel(Resource m) {
		// Setting the same resource again does nothing, so dirty is left as it is.
		if (this.model == m) {
			return;
		}
		this.model = m;
		if (m != null) {
			// The dirty state reflects TraceApplicator.areModelsModified, not only this model.
			setDirty(TraceApplicator.getInstance().areModelsModified());
		} else {
			setDirty(false);
		}
	}

	/**
	 * Converts the editor's workspace file into a platform resource URI and loads it through the
	 * editor's own resource set, with demand load on, so the view works on the same Resource
	 * instance as the editor.
	 */
	private void setEcoreEditor(EcoreEditor editor) {
		IEditorInput input = editor.getEditorInput();
		if (input instanceof FileEditorInput) {
			FileEditorInput fileInput = (FileEditorInput) input;
			IFile file = fileInput.getFile();
			IProject project = null;
			IContainer parent = file.getParent();
			// Walks up the containers until it reaches the project.
			while (parent != null && project == null) {
				if (parent instanceof IProject) {
					project = (IProject) parent;
				}
				parent = parent.getParent();
			}
			if (project != null) {
				// The project's parent is the workspace root, whose full path "/" has length 1, so
				// "/p/m/foo.ecore" becomes "p/m/foo.ecore" and then
				// platform:/resource/p/m/foo.ecore.
				int length = project.getParent().getFullPath().toString().length();
				String modelRelativeURI = file.getFullPath().toString().substring(length);

				URI modelURI = URI.createPlatformResourceURI(modelRelativeURI, true);
				Resource resource = editor.getEditingDomain().getResourceSet().getResource(modelURI, true);
				setModel(resource);
			}
		}
	}

	/**
	 * A null editor, or any editor that is neither a diagram nor an Ecore editor, clears the
	 * model. Every actual change of editor reloads the controls.
	 */
	private void setEditor(IEditorPart editor) {
		if (this.editor == editor) {
			return;
		}
		this.editor = editor;
		if (editor == null) {
			setModel(null);
		} else if (editor instanceof EcoreDiagramEditor) {
			setDiagramEditor((EcoreDiagramEditor) editor);
		} else if (editor instanceof EcoreEditor) {
			setEcoreEditor((EcoreEditor) editor);
		} else {
			setModel(null);
		}

		updateControls();
	}

	private int getSashOrientation() {
		Point parentSize = parent.getSize();
		// A parent wider than tall puts the panes side by side; a square or taller parent stacks
		// them.
		if (parentSize.x > parentSize.y) {
			return SWT.HORIZONTAL;
		} else {
			return SWT.VERTICAL;
		}
	}

	private void refreshOrientation() {
		int sashDirection = getSashOrientation();
		// The orientation is set only when it differs, so resizes that keep the shape change
		// nothing.
		if (sashForm.getOrientation() != sashDirection) {
			sashForm.setOrientation(sashDirection);
		}
	}

	@Override
	public void setFocus() {
	}

	private TraceModelApplication getApplicationModel() {
		if (model == null) {
			return null;
		}
		// Loaded through the applicator on each call rather than cached here; it is null while no
		// model is tracked.
		return TraceApplicator.getInstance().loadTraceApplicationModelForModel(model, false);
	}

	private void updateControls() {
		// Guards against a viewer whose tree is not available.
		if (tracedApplicationTreeViewer.getTree() == null) {
			return;
		}

		TraceModelApplication appModel = getApplicationModel();
		// A null input empties the tree and disables the transform action.
		tracedApplicationTreeViewer.setInput(appModel);
		transformToTcoreAction.setEnabled(appModel != null);

		tracedApplicationTreeViewer.expandAll();
		// Clears the edit area, since its widgets may refer to an application from the previous
		// model.
		showPropertyComposite(null);
	}

	@Override
	public void update(Observable observable, Object data) {
		updateControls();
		setDirty(model != null && TraceApplicator.getInstance().areModelsModified());
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// Save modified models
		try {
			// A failed save is rethrown unchecked before the flag is reset, so the view stays
			// dirty.
			TraceApplicator.getInstance().saveModifiedModels();
		} catch (TraceApplicationException e) {
			throw new RuntimeException(e);
		}
		// set dirty to false
		dirty = false;
		// Lets the workbench update save actions and the dirty marker of the part.
		firePropertyChange(PROP_DIRTY);
	}

	@Override
	public void doSaveAs() {
		// do nothing
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	private void setDirty(boolean value) {
		// Fires PROP_DIRTY even when the value is unchanged.
		this.dirty = value;
		firePropertyChange(PROP_DIRTY);
	}

	@Override
	public boolean isSaveAsAllowed() {
		// we don't want a save as
		return false;
	}

	@Override
	public boolean isSaveOnCloseNeeded() {
		// when closing the TraceAppView, we'll ask the user one final time if he wants to save
		return true;
	}

	@Override
	public void dispose() {
		// Removes listeners added in createPartControl.
		this.getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(selectionListener);
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
		this.getSite().getPage().removePartListener(partListener);
		TraceApplicator.getInstance().deleteObserver(this);

		super.dispose();
	}
}
