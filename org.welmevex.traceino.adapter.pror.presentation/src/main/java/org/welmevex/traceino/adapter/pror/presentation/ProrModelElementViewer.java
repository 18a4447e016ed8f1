/*
 * Element viewer for ProR models that supplies the ProR label provider and decides which ReqIF
 * objects pass its filter. getLabelProvider creates the provider on first use and then returns the
 * same instance, stored in the inherited labelProvider field. filterObject rejects structural
 * ReqIF objects such as the header, tool extensions, XHTML content, specifications and all type
 * and datatype definitions.
 */
package org.welmevex.traceino.adapter.pror.presentation;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.rmf.reqif10.DatatypeDefinition;
import org.eclipse.rmf.reqif10.ReqIFHeader;
import org.eclipse.rmf.reqif10.ReqIFToolExtension;
import org.eclipse.rmf.reqif10.SpecObjectType;
import org.eclipse.rmf.reqif10.SpecRelationType;
import org.eclipse.rmf.reqif10.Specification;
import org.eclipse.rmf.reqif10.SpecificationType;
import org.eclipse.rmf.reqif10.XhtmlContent;
import org.welmevex.trace.tools.model.api.DefaultEcoreModelElementViewer;
import org.welmevex.traceino.core.api.model.IModelLabelProvider;

public class ProrModelElementViewer extends DefaultEcoreModelElementViewer {

	@Override
	public IModelLabelProvider getLabelProvider() {
		if (this.labelProvider == null) {
			this.labelProvider = new ProRModelLabelProvider();
		}
		return this.labelProvider;
	}

	@Override
	public boolean filterObject(EObject object) {
		// Returns true for any object not of the listed types, such as spec objects and relations,
		// and false for the listed infrastructure types.
		if (!(object instanceof ReqIFToolExtension) && !(object instanceof ReqIFHeader)
				&& !(object instanceof XhtmlContent) && !(object instanceof SpecificationType)
				&& !(object instanceof Specification) && !(object instanceof DatatypeDefinition)
				&& !(object instanceof SpecObjectType) && !(object instanceof SpecRelationType)) {
			return true;
		}
		return false;

	}
}
