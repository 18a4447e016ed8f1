/*
 * Builds display labels and icons for ReqIF model elements shown by the ProR adapter. getImage
 * maps an element to a PNG under the adapter's icon folder by its type, and falls back to
 * Missing.png when no such icon loads. getLabel tries several attribute-based strategies for
 * SpecObjects, formats single attribute values as "name: value", and renders a SpecRelation by
 * labelling its two ends recursively. The private helpers supply the shared pieces: blank-value
 * tests, the optional "REQ" prefix, and XHTML text extraction.
 */
package org.welmevex.traceino.adapter.pror.presentation;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.rmf.reqif10.AttributeDefinition;
import org.eclipse.rmf.reqif10.AttributeValue;
import org.eclipse.rmf.reqif10.AttributeValueString;
import org.eclipse.rmf.reqif10.AttributeValueXHTML;
import org.eclipse.rmf.reqif10.DatatypeDefinition;
import org.eclipse.rmf.reqif10.DatatypeDefinitionEnumeration;
import org.eclipse.rmf.reqif10.SpecObject;
import org.eclipse.rmf.reqif10.SpecRelation;
import org.eclipse.rmf.reqif10.xhtml.XhtmlDivType;
import org.eclipse.swt.graphics.Image;
import org.welmevex.traceino.core.api.model.CachedModelLabelProvider;

public class ProRModelLabelProvider extends CachedModelLabelProvider {

	@Override
	public Image getImage(EObject element) {
		String imageName = null;
		if (element instanceof AttributeValue) {
			imageName = "AttributeValue"; //$NON-NLS-1$
		} else if (element instanceof AttributeDefinition) {
			imageName = "AttributeDefinition"; //$NON-NLS-1$
		} else if (element instanceof DatatypeDefinitionEnumeration) {
			imageName = "DataTypeDefinitionEnumeration"; //$NON-NLS-1$
		} else if (element instanceof DatatypeDefinition) {
			imageName = "DataTypeDefinition"; //$NON-NLS-1$
		} else if (element instanceof AttributeValue) {
			imageName = "AttributeValue"; //$NON-NLS-1$
		}

		// Any other element uses its EClass name as the icon name, e.g. a SpecObject looks for
		// SpecObject.png.
		if (imageName == null) {
			imageName = element.eClass().getName();
		}

		Image image = getImageFromCache("/org/welmevex/traceino/adapter/pror/icons", //$NON-NLS-1$
				imageName + ".png", ProRModelLabelProvider.class); //$NON-NLS-1$
		// A null result means no icon of that name could be loaded, so the generic Missing.png is
		// returned instead.
		if (image != null) {
			return image;
		}
		return getImageFromCache("/org/welmevex/traceino/adapter/pror/icons", //$NON-NLS-1$
				"Missing.png", ProRModelLabelProvider.class); //$NON-NLS-1$
	}

	/**
	 * A value counts as empty when it is null or only whitespace, so "   " is skipped like a
	 * missing value.
	 */
	private static boolean isEmptyValue(AttributeValueString value) {
		if (value.getTheValue() == null || "".equals(value.getTheValue().trim())) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	/**
	 * With a prefix "REQ-7" and label "Pump" this gives "REQ-7 Pump"; a null prefix leaves the
	 * label unchanged.
	 */
	private static String createLabel(String labelBegin, String label) {
		if (labelBegin != null) {
			return labelBegin + " " + label; //$NON-NLS-1$
		}
		return label;
	}

	private String getXHTMLElementLabel(AttributeValueXHTML xhtmlValue) {
		String attributeName = xhtmlValue.getDefinition().getLongName();
		if (xhtmlValue.getTheValue() != null) {
			EObject xhtml = xhtmlValue.getTheValue().getXhtml();
			// Only a div root with mixed content yields its text; any other XHTML shape falls back
			// to the value object's own toString.
			if (xhtml instanceof XhtmlDivType && ((XhtmlDivType) xhtml).getMixed() != null) {
				return attributeName + ": " + ((XhtmlDivType) xhtml).getMixed().toString(); //$NON-NLS-1$
			}
			return attributeName + ": " + xhtmlValue.toString(); //$NON-NLS-1$
		}
		return attributeName + ": " + xhtmlValue.toString(); //$NON-NLS-1$
	}

	@Override
	public String getLabel(final EObject element, final Map<String, Object> options) {

		if (element instanceof SpecObject) {
			SpecObject specObject = (SpecObject) element;
			List<AttributeValue> values = specObject.getValues();
			// Try to get requirement ID
			String labelBegin = null;

			// The first string value starting with "REQ" in any attribute becomes the prefix, and
			// the later name, description and identifier passes prepend it.
			for (AttributeValue attrValue : values) {
				if (!(attrValue instanceof AttributeValueString)) {
					continue;
				}
				AttributeValueString value = (AttributeValueString) attrValue;
				if (value.getTheValue() != null && value.getTheValue().startsWith("REQ")) { //$NON-NLS-1$
					labelBegin = value.getTheValue();
					break;
				}
			}

			// The passes run in priority order: name, then description, then the first XHTML
			// value, then identifier, and the first one that matches returns.
			for (AttributeValue attrValue : values) {
				if (attrValue instanceof AttributeValueString) {
					AttributeValueString value = (AttributeValueString) attrValue;
					String attributeName = value.getDefinition().getLongName();
					if ("name".equals(attributeName.toLowerCase())) { //$NON-NLS-1$
						if (!isEmptyValue(value)) {
							return createLabel(labelBegin, value.getTheValue());
						}
					}
				}
			}

			for (AttributeValue attrValue : values) {
				if (attrValue instanceof AttributeValueString) {
					AttributeValueString value = (AttributeValueString) attrValue;
					String attributeName = value.getDefinition().getLongName();
					// Matching is case-insensitive because both sides are compared in lower case.
					if ("description_old".equals(attributeName.toLowerCase()) || "description".equals(attributeName.toLowerCase())) { //$NON-NLS-1$ //$NON-NLS-2$
						if (!isEmptyValue(value)) {
							return createLabel(labelBegin, value.getTheValue());
						}
					}
				}
			}

			for (AttributeValue attrValue : values) {
				// Unlike the other passes, the first XHTML value returns even when blank and
				// carries no "REQ" prefix.
				if (attrValue instanceof AttributeValueXHTML) {
					return getXHTMLElementLabel(((AttributeValueXHTML) attrValue));
				}
			}

			// When no pass matches, control falls through to the superclass label.
			for (AttributeValue attrValue : values) {
				if (attrValue instanceof AttributeValueString) {
					AttributeValueString value = (AttributeValueString) attrValue;
					String attributeName = value.getDefinition().getLongName();
					if ("identifier".equals(attributeName.toLowerCase())) { //$NON-NLS-1$
						if (!isEmptyValue(value)) {
							return createLabel(labelBegin, value.getTheValue());
						}
					}
				}
			}
		} else if (element instanceof AttributeValueString) {
			AttributeValueString attrValue = (AttributeValueString) element;
			String attributeName = attrValue.getDefinition().getLongName();
			// A null value prints as "null", e.g. "Status: null".
			return attributeName + ": " + attrValue.getTheValue(); //$NON-NLS-1$
		} else if (element instanceof AttributeValueXHTML) {
			return getXHTMLElementLabel((AttributeValueXHTML) element);
		} else if (element instanceof SpecRelation) {
			SpecRelation relation = (SpecRelation) element;
			SpecObject source = relation.getSource();
			StringBuilder labelBuilder = new StringBuilder();
			if (source != null) {
				// Each end is labelled through the SpecObject rules above, giving for example
				// "REQ-1 Pump -> REQ-2 Valve", with "n/a" for a missing end.
				labelBuilder.append(getLabel(source, options));
			} else {
				labelBuilder.append("n/a"); //$NON-NLS-1$
			}
			labelBuilder.append(" -> "); //$NON-NLS-1$
			SpecObject target = relation.getTarget();
			if (target != null) {
				labelBuilder.append(getLabel(target, options));
			} else {
				labelBuilder.append("n/a"); //$NON-NLS-1$
			}
			return labelBuilder.toString();
		}

		return super.getLabel(element, options);
	}
}
