/*
 * Creates a small workspace project with an Ecore model and its trace application model, opens the
 * model in the Ecore editor and shows the Trace Application view, then runs the view's toolbar
 * action whose tooltip is "Transform to Tcore". It then runs the SWT event loop until an editor on
 * library.tcore.ecore appears, giving up after 60 seconds. Next it reloads the written file and
 * checks the metaclasses of Loan and its book reference. Finally it checks that the context-menu
 * delegate disables its action for a file without an extension. Every failed check throws an
 * AssertionError, and the code needs the UI thread of a running workbench.
 */
package org.welmevex.traceino.host;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.welmevex.traceino.traceapplication.ui.action.TransformToTcoreActionDelegate;

import traceapplication.TraceApplication;
import traceapplication.TraceModelApplication;
import traceapplication.TraceReferenceApplication;
import traceapplication.TraceapplicationFactory;

/**
 * Transform to Tcore from the Trace Application view's toolbar: with library.ecore open in the Ecore
 * editor and library.traceapplication beside it, the button writes library.tcore.ecore and opens it.
 */
public class TransformToTcoreChecks {

	/**
	 * IProject.create throws if the project already exists, so this expects a workspace without a
	 * tcorecheck project.
	 */
	public void checkToolbarStartWritesAndOpensTcoreModel() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("tcorecheck");
		project.create(null);
		project.open(null);
		IFolder folder = project.getFolder("models");
		folder.create(true, true, null);

		// traced model: Loan links a Book to its Reader
		ResourceSetImpl rs = new ResourceSetImpl();
		EPackage library = EcoreFactory.eINSTANCE.createEPackage();
		library.setName("library");
		library.setNsPrefix("library");
		library.setNsURI("http://library");
		EClass loan = eClass(library, "Loan");
		EReference book = EcoreFactory.eINSTANCE.createEReference();
		book.setName("book");
		book.setEType(eClass(library, "Book"));
		loan.getEStructuralFeatures().add(book);
		Resource model = rs.createResource(URI.createPlatformResourceURI("tcorecheck/models/library.ecore", true));
		model.getContents().add(library);
		model.save(null);

		// its trace application model
		TraceModelApplication app = TraceapplicationFactory.eINSTANCE.createTraceModelApplication();
		TraceApplication trace = TraceapplicationFactory.eINSTANCE.createTraceApplication();
		trace.setAppliedTo(loan);
		app.getTraceApplications().add(trace);
		TraceReferenceApplication reference = TraceapplicationFactory.eINSTANCE.createTraceReferenceApplication();
		reference.setAppliedTo(book);
		trace.getTraceReferenceApplications().add(reference);
		Resource appResource = rs.createResource(URI.createPlatformResourceURI("tcorecheck/models/library.traceapplication", true));
		appResource.getContents().add(app);
		appResource.save(null);

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IDE.openEditor(page, folder.getFile("library.ecore"), "org.eclipse.emf.ecore.presentation.EcoreEditorID");
		IViewPart view = page.showView("org.welmevex.traceino.traceapplication.ui.TraceApplicationView");
		IAction transform = null;
		// Every toolbar item is scanned, and the last action whose tooltip matches wins; transform
		// stays null if none matches.
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
			if (item instanceof ActionContributionItem && "Transform to Tcore".equals(((ActionContributionItem) item).getAction().getToolTipText())) {
				transform = ((ActionContributionItem) item).getAction();
			}
		}
		// A missing action is reported as "null" in the message, because the null reference is
		// concatenated.
		if (transform == null || !transform.isEnabled()) {
			throw new AssertionError("Transform to Tcore missing or disabled: " + transform);
		}
		transform.run();

		// the job transforms and saves, then opens the editor on the UI thread
		IFile tcore = folder.getFile("library.tcore.ecore");
		// Display.getCurrent is null off the UI thread, so the wait loop below only works when
		// this method runs on the UI thread.
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 60_000;
		// readAndDispatch runs queued UI work, including the editor opening posted by the job;
		// when the queue is empty the loop sleeps 20 ms instead of spinning, and it stops after
		// 60000 ms.
		while (page.findEditor(new FileEditorInput(tcore)) == null && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(20);
			}
		}
		if (!tcore.exists() || page.findEditor(new FileEditorInput(tcore)) == null) {
			throw new AssertionError("library.tcore.ecore written: " + tcore.exists() + ", open in an editor: false");
		}
		// A fresh resource set reads the file from disk rather than any copy already loaded, and
		// the first root object is taken to be the package.
		EPackage tracePackage = (EPackage) new ResourceSetImpl().getResource(URI.createPlatformResourceURI(tcore.getFullPath().toString(), true), true).getContents().get(0);
		EClass loanTrace = (EClass) tracePackage.getEClassifier("Loan");
		// eClass().getName() is the name of the metaclass, so Loan must be an instance of TTrace
		// and its book feature an instance of TReference.
		if (!"TTrace".equals(loanTrace.eClass().getName()) || !"TReference".equals(loanTrace.getEStructuralFeature("book").eClass().getName())) {
			throw new AssertionError("not a trace metamodel: " + loanTrace);
		}

		// the context menu's start is off for a file with no extension
		IAction menuAction = new Action() {
		};
		// The selection holds a handle to README in the project root; the delegate's
		// selectionChanged sets the enabled state of the action it is given.
		new TransformToTcoreActionDelegate().selectionChanged(menuAction, new StructuredSelection(project.getFile("README")));
		if (menuAction.isEnabled()) {
			throw new AssertionError("Transform to Tcore enabled on a file with no extension");
		}
	}

	/**
	 * Returns the new class after adding it to the package, so the caller can go on to add
	 * features to it.
	 */
	private static EClass eClass(EPackage p, String name) {
		EClass c = EcoreFactory.eINSTANCE.createEClass();
		c.setName(name);
		p.getEClassifiers().add(c);
		return c;
	}
}
