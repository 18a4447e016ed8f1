package traceapplication;

import org.eclipse.emf.ecore.EObject;

/**
 * An application of trace semantics to an element of the traced model.
 */
public interface AbstractApplication extends EObject {

	EObject getAppliedTo();

	void setAppliedTo(EObject value);
}
