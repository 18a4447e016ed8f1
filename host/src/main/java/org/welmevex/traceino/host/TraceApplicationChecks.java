/*
 * Drives the trace application UI in a running workbench the way a user would, by sending SWT
 * events to real widgets: popup items in the Ecore editor's tree, items in the view's tree, text
 * fields, the New... dialog, the language combo and the Edit... button. CheckRunner calls each
 * check on a new instance, so the editor and the written .traceapplication file are kept in static
 * fields. check1 sets them, and each later check depends on what the earlier ones left behind.
 * After every change, saveAndReload saves through the view's toolbar and reads the file back in a
 * new resource set, so the assertions test what was written rather than the view's memory.
 */
package org.welmevex.traceino.host;

import static org.welmevex.traceino.host.CheckRunner.check;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.presentation.EcoreEditor;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditor;
import org.welmevex.traceino.traceapplication.ui.view.TraceApplicationView;

import traceapplication.TraceApplication;
import traceapplication.TraceDirection;
import traceapplication.TraceModelApplication;

/**
 * Trace application editing (jobs 2-4), run as a user runs it: on a small .ecore open in the Ecore editor,
 * the popup actions Use as Trace / Use as Trace Reference, then the Trace Application view's description,
 * direction (New... dialog) and constraint (Edit... in the language's editor) editing and Save. The checks
 * build on each other and run in the order of their names.
 */
public class TraceApplicationChecks {

	/**
	 * Set by check1; the later checks select elements and run actions in it.
	 */
	private static EcoreEditor editor;

	/**
	 * lib.traceapplication beside lib.ecore, set by check1; saveAndReload reads it back.
	 */
	private static IFile applicationFile;

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Selects the element in the Ecore editor's tree and runs the context menu item of that label. */
	private static void runPopupAction(Object element, String label) {
		// Activates the editor first, so the popup actions act on its selection.
		page().activate(editor);
		TreeViewer viewer = (TreeViewer) editor.getViewer();
		viewer.setSelection(new StructuredSelection(element), true);
		Menu menu = viewer.getControl().getMenu();
		// Sending SWT.Show lets the menu's manager fill in its items, as opening the menu would;
		// without it the item list may be empty.
		menu.notifyListeners(SWT.Show, new Event());
		MenuItem found = null;
		// When several items share the label, the last one is used.
		for (MenuItem item : menu.getItems()) {
			if (label.equals(item.getText())) {
				found = item;
			}
		}
		check(found != null && found.isEnabled(), "no enabled popup item " + label);
		// A Selection event runs the item as a click would; the Hide event afterwards lets the
		// menu tidy up as it does on closing.
		found.notifyListeners(SWT.Selection, new Event());
		menu.notifyListeners(SWT.Hide, new Event());
	}

	private static EPackage editedPackage() {
		// The first root of the editor's first resource, which is the lib package loaded from
		// lib.ecore.
		return (EPackage) editor.getEditingDomain().getResourceSet().getResources().get(0).getContents().get(0);
	}

	private static TraceApplicationView view() {
		// findView returns null when the view is not open, and the check then fails here.
		TraceApplicationView view = (TraceApplicationView) page().findView(TraceApplicationView.ID);
		check(view != null, "the Trace Application view is not open");
		return view;
	}

	private static Object field(String name) throws Exception {
		// Reads a private field of the open view by reflection, so the name has to match a field
		// declared in TraceApplicationView.
		Field f = TraceApplicationView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(view());
	}

	/** Selects the view's tree item whose text starts with the prefix; returns its element. */
	private static Object selectInView(String prefix) throws Exception {
		TreeViewer viewer = (TreeViewer) field("tracedApplicationTreeViewer");
		// Breadth first: items are appended to the list while it is walked, so top-level items are
		// tested before their children. The first text starting with the prefix wins, so
		// Description also matches Description books and their authors.
		List<TreeItem> items = new ArrayList<TreeItem>(List.of(viewer.getTree().getItems()));
		for (int i = 0; i < items.size(); i++) {
			TreeItem item = items.get(i);
			if (item.getText().startsWith(prefix)) {
				viewer.setSelection(new StructuredSelection(item.getData()));
				return item.getData();
			}
			items.addAll(List.of(item.getItems()));
		}
		throw new AssertionError("no item " + prefix + " in the view");
	}

	private static <T extends Control> List<T> widgets(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Collects matches depth first, with a matching Composite placed before its own children.
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Composite) {
				found.addAll(widgets((Composite) c, type));
			}
		}
		return found;
	}

	private static Button button(Composite parent, String text) {
		for (Button b : widgets(parent, Button.class)) {
			// Exact text match on the first button found in that order.
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static void type(Text text, String value) {
		// setText raises no key events, so a KeyUp is sent after it to reach listeners that react
		// to typing.
		text.setText(value);
		text.notifyListeners(SWT.KeyUp, new Event());
	}

	/** Saves through the view's toolbar and loads the written .traceapplication file afresh. */
	private static TraceModelApplication saveAndReload() {
		// Only a dirty view has something to save; a change that did not mark the view dirty fails
		// here.
		check(view().isDirty(), "the view is not dirty after the change");
		ActionContributionItem save = null;
		for (IContributionItem item : view().getViewSite().getActionBars().getToolBarManager().getItems()) {
			// The save action is found among the toolbar items by its tooltip.
			if (item instanceof ActionContributionItem && "Save Changes".equals(((ActionContributionItem) item).getAction().getToolTipText())) {
				save = (ActionContributionItem) item;
			}
		}
		check(save != null && save.getAction().isEnabled(), "no enabled Save in the view's toolbar");
		save.getAction().run();
		// After run() the view must be clean again.
		check(!view().isDirty(), "the view is still dirty after Save");
		URI uri = URI.createPlatformResourceURI(applicationFile.getFullPath().toString(), true);
		// A new resource set forces a fresh load of the file, so nothing cached from earlier loads
		// can hide what was written.
		return (TraceModelApplication) new ResourceSetImpl().getResource(uri, true).getContents().get(0);
	}

	public void check1UseAsTraceOnAClass() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("traceapp");
		// create throws if traceapp already exists, so this check needs a workspace without that
		// project.
		project.create(null);
		project.open(null);
		// the model lies in the project's root
		Resource ecore = new ResourceSetImpl().createResource(URI.createPlatformResourceURI("/traceapp/lib.ecore", true));
		// Loads a package lib with class Book and an empty class Author. Book has attribute title
		// and reference authors to Author with upperBound -1, which means unbounded. Saving that
		// resource then creates lib.ecore in the project.
		ecore.load(new java.io.ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<ecore:EPackage xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:ecore=\"http://www.eclipse.org/emf/2002/Ecore\" name=\"lib\" nsURI=\"http://traceapp/lib\" nsPrefix=\"lib\">"
				+ "<eClassifiers xsi:type=\"ecore:EClass\" name=\"Book\">"
				+ "<eStructuralFeatures xsi:type=\"ecore:EAttribute\" name=\"title\" eType=\"ecore:EDataType http://www.eclipse.org/emf/2002/Ecore#//EString\"/>"
				+ "<eStructuralFeatures xsi:type=\"ecore:EReference\" name=\"authors\" upperBound=\"-1\" eType=\"#//Author\"/></eClassifiers>"
				+ "<eClassifiers xsi:type=\"ecore:EClass\" name=\"Author\"/></ecore:EPackage>").getBytes("UTF-8")), null);
		ecore.save(null);
		// the file's default editor, as a double-click opens it
		editor = (EcoreEditor) IDE.openEditor(page(), project.getFile("lib.ecore"));

		// Book is taken from the editor's own resource set, so the editor's tree can select that
		// very object.
		runPopupAction(editedPackage().getEClassifier("Book"), "Use as Trace");

		// The action must have written lib.traceapplication next to lib.ecore, named after the
		// model.
		applicationFile = project.getFile("lib.traceapplication");
		check(applicationFile.exists(), "no lib.traceapplication beside lib.ecore");
		// The view's tree shows the new trace application as Trace Link Book.
		TraceApplication trace = (TraceApplication) selectInView("Trace Link Book");
		check("Book".equals(((EClass) trace.getAppliedTo()).getName()), "applied to " + trace.getAppliedTo());
	}

	public void check2UseAsTraceReferenceOnAReference() throws Exception {
		EClass book = (EClass) editedPackage().getEClassifier("Book");
		// authors is Book's reference; the view then shows it as Trace Reference authors with its
		// type, Author.
		runPopupAction(book.getEStructuralFeature("authors"), "Use as Trace Reference");
		selectInView("Trace Reference authors (Type: Author)");

		// selecting the class in the Ecore editor selects its application in the view
		page().activate(editor);
		editor.getViewer().setSelection(new StructuredSelection(book), true);
		Object selected = ((IStructuredSelection) ((TreeViewer) field("tracedApplicationTreeViewer")).getSelection()).getFirstElement();
		check(selected instanceof TraceApplication, "the view selected " + selected);

		TraceModelApplication saved = saveAndReload();
		// Exactly one trace application with one reference application: the second popup action
		// must add to Book's application rather than create a new one.
		check(saved.getTraceApplications().size() == 1, "trace applications: " + saved.getTraceApplications());
		TraceApplication trace = saved.getTraceApplications().get(0);
		check("Book".equals(((EClass) trace.getAppliedTo()).getName()), "class " + trace.getAppliedTo());
		check(trace.getTraceReferenceApplications().size() == 1, "reference applications: " + trace.getTraceReferenceApplications());
		EReference reference = (EReference) trace.getTraceReferenceApplications().get(0).getAppliedTo();
		check("authors".equals(reference.getName()), "reference " + reference);
		// A new file carries two default directions, up first and down second; check4 relies on up
		// being at index 0.
		check(saved.getDirections().size() == 2 && "up".equals(saved.getDirections().get(0).getName())
				&& "down".equals(saved.getDirections().get(1).getName()), "directions " + saved.getDirections());
	}

	public void check3DescriptionEditAndSave() throws Exception {
		// the view works on after it is closed and opened again
		page().hideView(view());
		page().showView(TraceApplicationView.ID);
		selectInView("Description");
		// The first Text in the property area is taken to be the description field.
		Text input = widgets((Composite) field("propertyWidgetComposite"), Text.class).get(0);
		type(input, "books and their authors");
		// selectInView throws when no item matches, so this passes only once the tree label shows
		// the typed text.
		check(selectInView("Description books and their authors") != null, "the tree does not show the description");
		TraceModelApplication saved = saveAndReload();
		check("books and their authors".equals(saved.getTraceApplications().get(0).getDescription()), "description not saved");
	}

	public void check4NewDirectionUnderUp() throws Exception {
		selectInView("Direction");
		Composite properties = (Composite) field("propertyWidgetComposite");
		List<String> problems = new ArrayList<String>();
		Display display = Display.getCurrent();
		// The New... button opens a modal dialog that runs its own event loop, so the dialog is
		// driven by a runnable queued before the click, which then runs inside that loop.
		Runnable driver = new Runnable() {
			int tries;

			public void run() {
				Shell shell = display.getActiveShell();
				// JFace windows store themselves as their shell's data, which identifies the
				// dialog. Until the dialog appears, the runnable re-queues itself every 100 ms, at
				// most 50 times (about 5 s).
				if (shell == null || !(shell.getData() instanceof TitleAreaDialog)) {
					if (tries++ < 50) {
						display.timerExec(100, this);
					} else {
						problems.add("the New Trace Direction dialog did not open");
					}
					return;
				}
				TitleAreaDialog dialog = (TitleAreaDialog) shell.getData();
				Button ok = button(shell, "OK");
				// The name field is taken to be the first editable Text in the dialog.
				Text name = widgets(shell, Text.class).stream().filter(Text::getEditable).findFirst().get();
				if (ok.isEnabled()) {
					problems.add("OK enabled before a name is typed");
				}
				// A name of only spaces must keep OK disabled and show the empty-name error
				// message.
				type(name, "   ");
				if (ok.isEnabled() || !"The direction's name should not be empty".equals(dialog.getErrorMessage())) {
					problems.add("blank name: OK " + ok.isEnabled() + ", error " + dialog.getErrorMessage());
				}
				type(name, "sub");
				if (!ok.isEnabled() || dialog.getErrorMessage() != null) {
					problems.add("name typed: OK " + ok.isEnabled() + ", error " + dialog.getErrorMessage());
				}
				// Pressing OK should close the dialog; if the shell is still open it is closed
				// here so the modal loop returns.
				ok.notifyListeners(SWT.Selection, new Event());
				if (!shell.isDisposed()) {
					shell.close();
				}
			}
		};
		display.asyncExec(driver);
		button(properties, "New...").notifyListeners(SWT.Selection, new Event());
		// Failures inside the runnable are collected in problems, since an exception thrown there
		// would not reach this check; they are reported once the dialog's loop has returned.
		check(problems.isEmpty(), problems.toString());

		TraceModelApplication saved = saveAndReload();
		// The new direction must be attached to the first reference application.
		TraceDirection direction = saved.getTraceApplications().get(0).getTraceReferenceApplications().get(0).getDirection();
		check(direction != null && "sub".equals(direction.getName()), "direction " + direction);
		// Its parent must be the first saved direction, up, and up must list it among its
		// sub-directions.
		check(direction.getParentDirection() == saved.getDirections().get(0), "parent " + direction.getParentDirection());
		check(saved.getDirections().get(0).getSubDirections().contains(direction), "up's sub-directions");
	}

	public void check5ConstraintTakenOverFromTheEditor() throws Exception {
		selectInView("Constraint");
		Composite properties = (Composite) field("propertyWidgetComposite");
		Combo languages = widgets(properties, Combo.class).get(0);
		// Combo.select raises no Selection event, so one is sent to let the view take the chosen
		// language.
		languages.select(languages.indexOf("EVL"));
		languages.notifyListeners(SWT.Selection, new Event());
		// Edit... opens the constraint in an editor that becomes the page's active editor.
		button(properties, "Edit...").notifyListeners(SWT.Selection, new Event());

		AbstractDecoratedTextEditor constraintEditor = (AbstractDecoratedTextEditor) page().getActiveEditor();
		IDocument document = constraintEditor.getDocumentProvider().getDocument(constraintEditor.getEditorInput());
		// The editor's text must contain !Book and a bare check : self, which the next line
		// extends.
		check(document.get().contains("!Book") && document.get().contains("check : self"), "editor text " + document.get());
		// The new condition contains a non-ASCII character, so the check also requires it to come
		// back unchanged after save and reload.
		document.set(document.get().replace("check : self", "check : self.title <> 'B\u00fccher'"));
		constraintEditor.doSave(new NullProgressMonitor());
		// Drains events so the view has taken over the saved editor text before the view itself is
		// saved.
		while (Display.getCurrent().readAndDispatch()) {
		}
		// saved while the constraint editor is the active editor
		TraceModelApplication saved = saveAndReload();
		// Closed without prompting, since its content was already saved above.
		page().closeEditor(constraintEditor, false);
		TraceApplication trace = saved.getTraceApplications().get(0);
		// The saved constraint must carry the language EVL and the condition text alone, without
		// the surrounding editor text.
		check(trace.getConstraint() != null && "EVL".equals(trace.getConstraint().getLang())
				&& "self.title <> 'B\u00fccher'".equals(trace.getConstraint().getValue()), "constraint " + (trace.getConstraint() == null ? null : trace.getConstraint().getLang() + " " + trace.getConstraint().getValue()));

		// opened again, the editor shows the constraint as it was saved
		selectInView("Constraint");
		// Reopening through Edit... must show the saved condition, which is checked after the
		// editor is closed.
		button((Composite) field("propertyWidgetComposite"), "Edit...").notifyListeners(SWT.Selection, new Event());
		constraintEditor = (AbstractDecoratedTextEditor) page().getActiveEditor();
		String reopened = constraintEditor.getDocumentProvider().getDocument(constraintEditor.getEditorInput()).get();
		page().closeEditor(constraintEditor, false);
		check(reopened.contains("check : self.title <> 'B\u00fccher'"), "editor text " + reopened);
	}
}
