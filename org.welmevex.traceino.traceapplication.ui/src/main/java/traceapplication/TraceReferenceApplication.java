package traceapplication;

/**
 * A reference of a trace link's class used as trace reference, with its direction.
 */
public interface TraceReferenceApplication extends AbstractConstraintableApplication {

	TraceDirection getDirection();

	void setDirection(TraceDirection value);
}
