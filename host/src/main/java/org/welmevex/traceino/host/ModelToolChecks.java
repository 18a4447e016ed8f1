/*
 * Checks the modelling-tool integration inside the running workbench: the Traceino perspective's
 * views and where their tab labels sit, the model editors and element viewers the factories hand
 * out, and how the Papyrus and ProR adapters turn an editor selection into a model element. The
 * two selection checks share select(), which opens the StandInEditor on a file in the modeltools
 * project, sets the selection, and then asks the named adapter for its selected element. Each
 * check fails through CheckRunner.check or an AssertionError.
 */
package org.welmevex.traceino.host;

import static org.welmevex.traceino.host.CheckRunner.check;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.draw2d.IFigure;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.rmf.reqif10.ReqIF10Package;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.welmevex.trace.tools.model.api.DefaultEcoreModelElementViewer;
import org.welmevex.traceino.adapter.modelbusmanager.TraceinoPerspective;
import org.welmevex.traceino.adapter.modelbusmanager.WelmeVexManagerModelEditor;
import org.welmevex.traceino.adapter.papyrus.PapyrusModelEditor;
import org.welmevex.traceino.adapter.papyrus.presentation.PapyrusModelElementViewer;
import org.welmevex.traceino.adapter.pror.ProRModelEditor;
import org.welmevex.traceino.adapter.pror.presentation.ProrModelElementViewer;
import org.welmevex.traceino.core.api.editor.AbstractModelEditor;
import org.welmevex.traceino.core.api.editor.ToolAdapterFactory;
import org.welmevex.traceino.core.api.model.AbstractModelElementViewer;
import org.welmevex.traceino.core.api.model.ModelElementViewerFactory;
import org.welmevex.traceino.stubs.StandInEditor;

/**
 * Modelling-tool adapters (jobs 1, 8-10): the Traceino perspective, the three model editors and the
 * UML / ReqIF viewers from the extension registry, and the Papyrus and ProR editors' selections turned
 * into model elements.
 */
public class ModelToolChecks {

	/**
	 * Searches the widget tree depth first for a visible Label whose text contains the view id and
	 * returns its top-left corner in display coordinates, or null if there is none; the first
	 * match in child order wins.
	 */
	private static Point labelOf(Composite parent, String viewId) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Label && ((Label) c).getText().contains(viewId) && c.isVisible()) {
				return c.toDisplay(0, 0);
			}
			Point p = c instanceof Composite ? labelOf((Composite) c, viewId) : null;
			if (p != null) {
				return p;
			}
		}
		return null;
	}

	public void checkTraceinoPerspectiveLayout() throws Exception {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = PlatformUI.getWorkbench().showPerspective(TraceinoPerspective.ID, window);
		// Dispatches pending events until none remain, so the perspective's views are created and
		// laid out before they are inspected.
		while (Display.getCurrent().readAndDispatch()) {
		}
		check(TraceinoPerspective.ID.equals(page.getPerspective().getId()), "perspective " + page.getPerspective().getId());
		List<String> open = new ArrayList<String>();
		for (IViewReference ref : page.getViewReferences()) {
			open.add(ref.getId());
		}
		check(open.containsAll(Arrays.asList("org.welmevex.desktop.RepositoriesView", "org.welmevex.trace.tools.views.TracedElementsView",
				"org.welmevex.desktop.statusView", "org.welmevex.trace.tools.views.TracesView",
				"org.welmevex.team.eclipse.notification.views.NotificationView")), "open views " + open);
		// The login view may have a place in the layout, but it must not be open.
		check(!open.contains("org.welmevex.desktop.loginview"), "the login view is only a placeholder");
		// Positions of three view labels; a missing label yields null, and the comparisons below
		// then throw NullPointerException.
		Point repositories = labelOf(window.getShell(), "org.welmevex.desktop.RepositoriesView");
		Point traced = labelOf(window.getShell(), "org.welmevex.trace.tools.views.TracedElementsView");
		Point status = labelOf(window.getShell(), "org.welmevex.desktop.statusView");
		check(repositories.x < traced.x, "repositories left of traced elements: " + repositories + " " + traced);
		// The status view must lie below the repositories view and horizontally between it and the
		// traced elements view.
		check(status.y > repositories.y && status.x > repositories.x && status.x < traced.x, "status at the bottom: " + status);
	}

	public void checkModelEditorsAndViewersFromRegistry() throws Exception {
		// Editors are keyed by tool name, and each must be that tool's adapter class.
		Map<String, AbstractModelEditor> editors = ToolAdapterFactory.getInstance().getInstalledModelEditors();
		check(editors.get("Papyrus") instanceof PapyrusModelEditor, "Papyrus: " + editors);
		check(editors.get("ProR") instanceof ProRModelEditor, "ProR: " + editors);
		check(editors.get("WelmeVex Manager") instanceof WelmeVexManagerModelEditor, "WelmeVex Manager: " + editors);
		// a fresh factory, as at start, first asked for a viewer that a plug-in registered itself
		Field instance = ModelElementViewerFactory.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		// Clearing the static _instance field (hence the null target) makes the next getInstance
		// build a new factory, which must still find the uml and reqif viewers without their being
		// registered here.
		instance.set(null, null);
		ModelElementViewerFactory viewers = ModelElementViewerFactory.getInstance();
		viewers.registerImplementation(new DefaultEcoreModelElementViewer(), Collections.<String, Object>singletonMap(AbstractModelElementViewer.PROP_FILE_EXTENSION, "hostcheck"));
		// Comparing classes exactly rules out a subclass, so the hostcheck viewer must be the one
		// registered just above.
		check(viewers.createViewer("hostcheck").getClass() == DefaultEcoreModelElementViewer.class, "registered viewer");
		check(viewers.createViewer("uml") instanceof PapyrusModelElementViewer, "uml viewer");
		check(viewers.createViewer("reqif") instanceof ProrModelElementViewer, "reqif viewer");
		// No viewer is registered for ecore, so the lookup must fall back to the one registered
		// for any extension.
		check(viewers.createViewer("ecore").getClass() == DefaultEcoreModelElementViewer.class, "ecore falls back to the * viewer");
	}

	/** Opens the stand-in editor on a new file and hands it the selection, as the tool's own viewer would. */
	private static EObject select(String tool, String fileName, Object selected) throws Exception {
		// The modeltools project is shared by both selection checks and is created only when
		// missing; an existing file is reused as well.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("modeltools");
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		IFile file = project.getFile(fileName);
		if (!file.exists()) {
			// An empty file is enough, since the editor that opens it must be a StandInEditor, as
			// the cast below requires.
			file.create(new ByteArrayInputStream(new byte[0]), true, null);
		}
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		StandInEditor editor = (StandInEditor) IDE.openEditor(page, file);
		editor.setSelection(new StructuredSelection(selected));
		// Drains the event queue so the selection has reached the adapter before the adapter is
		// asked.
		while (Display.getCurrent().readAndDispatch()) {
		}
		return ToolAdapterFactory.getInstance().getInstalledModelEditors().get(tool).getSelectedElement();
	}

	public void checkPapyrusEditPartGivesSemanticElement() throws Exception {
		// The semantic EClass hangs off a GMF notation Node, which is the model of a bare edit
		// part. The Papyrus adapter must unwrap edit part and node and return that very EClass,
		// which the check tests by identity.
		EClass semantic = EcoreFactory.eINSTANCE.createEClass();
		Node node = NotationFactory.eINSTANCE.createNode();
		node.setElement(semantic);
		// createFigure and createEditPolicies are abstract, so an anonymous subclass with empty
		// bodies gives a usable edit part; only its model is read.
		EditPart part = new AbstractGraphicalEditPart() {
			protected IFigure createFigure() {
				return null;
			}

			protected void createEditPolicies() {
			}
		};
		part.setModel(node);
		EObject selected = select("Papyrus", "model.di", part);
		check(selected == semantic, "Papyrus selection " + selected);
	}

	public void checkProRSpecHierarchyGivesSpecObject() throws Exception {
		// Builds a ReqIF SpecObject and a SpecHierarchy through the generated factory, looked up
		// by class name, and points the hierarchy's object feature at the SpecObject. The ProR
		// adapter must return that SpecObject, not the hierarchy.
		EObject object = ReqIF10Package.eINSTANCE.getEFactoryInstance().create((EClass) ReqIF10Package.eINSTANCE.getEClassifier("SpecObject"));
		EObject hierarchy = ReqIF10Package.eINSTANCE.getEFactoryInstance().create((EClass) ReqIF10Package.eINSTANCE.getEClassifier("SpecHierarchy"));
		hierarchy.eSet(hierarchy.eClass().getEStructuralFeature("object"), object);
		EObject selected = select("ProR", "requirements.reqif", hierarchy);
		check(selected == object, "ProR selection " + selected);
	}
}
