package traceapplication;

import org.eclipse.emf.ecore.EObject;

/**
 * A constraint body in a constraint language.
 */
public interface TraceConstraint extends EObject {

	String getLang();

	void setLang(String value);

	String getValue();

	void setValue(String value);
}
