/*
 * Stand-in for ReqIF's DatatypeDefinition (RMF's org.eclipse.rmf.reqif10 model, not served): see ReqIF10Package.
 */
package org.eclipse.rmf.reqif10;

import org.eclipse.emf.ecore.EObject;

public interface DatatypeDefinition extends EObject {
}
