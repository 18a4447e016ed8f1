/*
 * Lays out a perspective around a visible, movable editor area: a login slot above, a repositories
 * view left, and tabbed folders right and below.
 */
package org.welmevex.traceino.adapter.modelbusmanager;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class TraceinoPerspective implements IPerspectiveFactory {

	public static final String ID = "org.welmevex.traceino.adapter.modelbusmanager.traceino.perspective";

	public void createInitialLayout(final IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		layout.setEditorAreaVisible(true);
		layout.setFixed(false);

		// A placeholder only reserves the slot, 10% of the height, where the untitled login view
		// appears once opened.
		layout.addStandaloneViewPlaceholder("org.welmevex.desktop.loginview", IPageLayout.TOP, 0.1f, editorArea, false);
		layout.addStandaloneView("org.welmevex.desktop.RepositoriesView", true, IPageLayout.LEFT, 0.2f, editorArea);

		// Ratio 0.8 keeps 80% for the editor side, so this folder gets 20% of the width; the
		// bottom folder likewise gets 40%.
		IFolderLayout right = layout.createFolder("right", IPageLayout.RIGHT, 0.8f, editorArea);
		right.addView("org.welmevex.trace.tools.views.TracedElementsView");

		IFolderLayout btm = layout.createFolder("btm", IPageLayout.BOTTOM, 0.6f, editorArea);
		btm.addView("org.welmevex.desktop.statusView");
		btm.addView("org.welmevex.trace.tools.views.TracesView");
		btm.addView("org.welmevex.team.eclipse.notification.views.NotificationView");
	}
}
