/*
 * Stand-in for ReqIF's AttributeValueString (RMF's org.eclipse.rmf.reqif10 model, not served): see ReqIF10Package.
 */
package org.eclipse.rmf.reqif10;

public interface AttributeValueString extends AttributeValue {

	String getTheValue();

	AttributeDefinition getDefinition();
}
