package traceapplication;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A named trace direction; directions form a hierarchy through their parent.
 */
public interface TraceDirection extends EObject {

	String getName();

	void setName(String value);

	TraceDirection getParentDirection();

	void setParentDirection(TraceDirection value);

	EList<TraceDirection> getSubDirections();
}
