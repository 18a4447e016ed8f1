package traceapplication;

/**
 * An application that may carry a constraint.
 */
public interface AbstractConstraintableApplication extends AbstractApplication {

	TraceConstraint getConstraint();

	void setConstraint(TraceConstraint value);
}
