/*
 * Stand-in for ReqIF's XhtmlContent (RMF's org.eclipse.rmf.reqif10 model, not served): see ReqIF10Package.
 */
package org.eclipse.rmf.reqif10;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.rmf.reqif10.xhtml.XhtmlDivType;

public interface XhtmlContent extends EObject {

	XhtmlDivType getXhtml();
}
