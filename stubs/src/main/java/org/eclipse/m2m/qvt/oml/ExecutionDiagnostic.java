/*
 * Stand-in for QVT Operational's ExecutionDiagnostic (see TransformationExecutor): the outcome of a
 * run, OK or an error with its message.
 */
package org.eclipse.m2m.qvt.oml;

import org.eclipse.emf.common.util.BasicDiagnostic;

public class ExecutionDiagnostic extends BasicDiagnostic {

	public static final String SOURCE = "org.eclipse.m2m.qvt.oml";

	public ExecutionDiagnostic(int severity, String message) {
		super(severity, SOURCE, 0, message, null);
	}
}
