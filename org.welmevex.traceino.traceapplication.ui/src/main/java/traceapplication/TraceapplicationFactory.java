/*
 * Builds the trace application model's objects, each a dynamic EMF object whose EClass comes from
 * TraceapplicationPackage. create maps an EClass to the matching typed method by its name.
 * Creating the first object loads the package class, whose constructor registers the package and
 * installs this factory's eINSTANCE as its factory.
 */
package traceapplication;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

import traceapplication.impl.TraceApplicationImpl;
import traceapplication.impl.TraceConstraintImpl;
import traceapplication.impl.TraceDirectionImpl;
import traceapplication.impl.TraceModelApplicationImpl;
import traceapplication.impl.TraceReferenceApplicationImpl;

/**
 * Creates the objects of the trace application model; XMI loading creates them through it too.
 */
public class TraceapplicationFactory extends EFactoryImpl {

	public static final TraceapplicationFactory eINSTANCE = new TraceapplicationFactory();

	@Override
	public EObject create(EClass eClass) {
		// Matches on the name alone, so an EClass of another package that has one of these names
		// also gets an object of this model. The two abstract classes and any unknown name fall to
		// the exception.
		switch (eClass.getName()) {
		case "TraceModelApplication":
			return createTraceModelApplication();
		case "TraceApplication":
			return createTraceApplication();
		case "TraceReferenceApplication":
			return createTraceReferenceApplication();
		case "TraceConstraint":
			return createTraceConstraint();
		case "TraceDirection":
			return createTraceDirection();
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	public TraceModelApplication createTraceModelApplication() {
		return new TraceModelApplicationImpl();
	}

	public TraceApplication createTraceApplication() {
		return new TraceApplicationImpl();
	}

	public TraceReferenceApplication createTraceReferenceApplication() {
		return new TraceReferenceApplicationImpl();
	}

	public TraceConstraint createTraceConstraint() {
		return new TraceConstraintImpl();
	}

	public TraceDirection createTraceDirection() {
		return new TraceDirectionImpl();
	}
}
