/*
 * Stand-in for ReqIF's AttributeValueXHTML (RMF's org.eclipse.rmf.reqif10 model, not served): see ReqIF10Package.
 */
package org.eclipse.rmf.reqif10;

public interface AttributeValueXHTML extends AttributeValue {

	XhtmlContent getTheValue();

	AttributeDefinition getDefinition();
}
