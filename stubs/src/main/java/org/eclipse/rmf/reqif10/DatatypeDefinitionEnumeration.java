/*
 * Stand-in for ReqIF's DatatypeDefinitionEnumeration (RMF's org.eclipse.rmf.reqif10 model, not served): see ReqIF10Package.
 */
package org.eclipse.rmf.reqif10;

public interface DatatypeDefinitionEnumeration extends DatatypeDefinition {
}
