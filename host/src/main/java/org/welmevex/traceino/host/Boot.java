package org.welmevex.traceino.host;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts Equinox and its application (the Eclipse IDE workbench) with the given Eclipse arguments and
 * ends the JVM with the application's exit code once it returns; run with only org.eclipse.osgi and
 * this jar on the class path (see run.sh and HostRunTest).
 */
public class Boot {

	public static void main(String[] args) throws Exception {
		Object result = EclipseStarter.run(args, null);
		System.exit(result instanceof Integer ? (Integer) result : 13);
	}
}
