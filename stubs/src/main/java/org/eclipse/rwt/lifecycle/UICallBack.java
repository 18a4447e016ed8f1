/*
 * Stand-in for RAP 1.x's UICallBack (org.eclipse.rwt.lifecycle; served only inside a RAP jar that
 * carries its own SWT, which cannot share the JVM with the desktop SWT): the desktop has a single
 * session, so the "fake context" is the display itself: the runnable runs on the display's thread
 * (at once when called there), or in the calling thread when there is no display.
 */
package org.eclipse.rwt.lifecycle;

import org.eclipse.swt.widgets.Display;

public class UICallBack {

	public static void runNonUIThreadWithFakeContext(Display display, Runnable runnable) {
		if (display == null) {
			runnable.run();
		} else {
			display.syncExec(runnable);
		}
	}
}
