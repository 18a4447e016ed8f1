package traceapplication;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Root of a trace application model: the trace applications of one model and its trace directions.
 */
public interface TraceModelApplication extends EObject {

	EList<TraceApplication> getTraceApplications();

	EList<TraceDirection> getDirections();
}
