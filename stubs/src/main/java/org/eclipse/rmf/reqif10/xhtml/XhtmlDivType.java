/*
 * Stand-in for ReqIF's XhtmlDivType (RMF's org.eclipse.rmf.reqif10.xhtml model, not served): see ReqIF10Package.
 */
package org.eclipse.rmf.reqif10.xhtml;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.FeatureMap;

public interface XhtmlDivType extends EObject {

	FeatureMap getMixed();
}
