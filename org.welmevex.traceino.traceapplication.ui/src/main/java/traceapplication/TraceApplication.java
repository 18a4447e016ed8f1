package traceapplication;

import org.eclipse.emf.common.util.EList;

/**
 * A class of the traced model used as trace link.
 */
public interface TraceApplication extends AbstractConstraintableApplication {

	String getDescription();

	void setDescription(String value);

	EList<TraceReferenceApplication> getTraceReferenceApplications();
}
