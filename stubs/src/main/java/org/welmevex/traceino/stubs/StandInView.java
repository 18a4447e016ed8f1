/*
 * Stand-in for the views of the maker's desktop and trace tools that the Traceino perspective lays
 * out (login, repositories, status, traced elements, traces, notifications; not part of this
 * repository): a plain view under the same id that names the view it stands in for, so that the
 * perspective opens whole.
 */
package org.welmevex.traceino.stubs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

public class StandInView extends ViewPart {

	private Label label;

	@Override
	public void createPartControl(Composite parent) {
		label = new Label(parent, SWT.WRAP);
		label.setText(getPartName() + " (" + getViewSite().getId() + "): stand-in, the tool that provides this view is not installed.");
	}

	@Override
	public void setFocus() {
		label.setFocus();
	}
}
