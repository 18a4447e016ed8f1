/*
 * Stand-in for ReqIF's SpecObject (RMF's org.eclipse.rmf.reqif10 model, not served): see ReqIF10Package.
 */
package org.eclipse.rmf.reqif10;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface SpecObject extends EObject {

	EList<AttributeValue> getValues();
}
