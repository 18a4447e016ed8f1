/*
 * Stand-in for RMF's ReqIF 1.0 model (org.eclipse.rmf.reqif10 and .xhtml, used by ProR; not served):
 * a compact EMF model built in code. Its objects are real EObjects whose classes bear the ReqIF
 * names, with only the classes and features Traceino calls plus the containment that lets a
 * .reqif file hold a whole model (saved and loaded as XMI; identifiers are the objects' XMI ids).
 * The Java interfaces of this package are those of the classes Traceino names; the classes below
 * implement them by reading the objects' features.
 */
package org.eclipse.rmf.reqif10;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.ExtendedMetaData;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.rmf.reqif10.xhtml.XhtmlDivType;

/**
 * Builds a small EMF package at class load, registers it under ReqIF's namespace URI and gives it
 * a factory that maps each EClass to a Java class reading that object's dynamic features. Unlike
 * RMF, whose ReqIF10Package is a generated interface with class and feature literals, eINSTANCE
 * here is a plain EPackage with no such literals.
 */
public final class ReqIF10Package {

	public static final String eNS_URI = "http://www.omg.org/spec/ReqIF/20110401/reqif.xsd";

	/** The model, registered under eNS_URI. */
	public static final EPackage eINSTANCE = build();

	private ReqIF10Package() {
	}

	private static EPackage build() {
		EcoreFactory ecore = EcoreFactory.eINSTANCE;
		EPackage p = ecore.createEPackage();
		p.setName("reqif10");
		p.setNsPrefix("reqif");
		p.setNsURI(eNS_URI);
		Map<EClass, Supplier<Obj>> impls = new HashMap<>();
		p.setEFactoryInstance(new EFactoryImpl() {
			@Override
			public EObject create(EClass eClass) {
				// Any class gets an object here, abstract ones included, and a plain Obj is the
				// fallback when no implementation is mapped. RMF's generated factory throws
				// IllegalArgumentException for an abstract class instead.
				Obj o = impls.getOrDefault(eClass, Obj::new).get();
				o.eSetClass(eClass);
				return o;
			}
		});
		EDataType string = EcorePackage.Literals.ESTRING;

		EClass identifiable = cls(p, "Identifiable", true, null);
		attr(identifiable, "identifier", string).setID(true);
		attr(identifiable, "longName", string);

		EClass attributeDefinition = cls(p, "AttributeDefinition", true, AttributeDefinition.class, identifiable);
		impls.put(cls(p, "AttributeDefinitionString", false, AttributeDefinition.class, attributeDefinition), DefinitionImpl::new);
		impls.put(cls(p, "AttributeDefinitionXHTML", false, AttributeDefinition.class, attributeDefinition), DefinitionImpl::new);

		EClass datatype = cls(p, "DatatypeDefinition", true, DatatypeDefinition.class, identifiable);
		impls.put(cls(p, "DatatypeDefinitionString", false, DatatypeDefinition.class, datatype), DatatypeImpl::new);
		impls.put(cls(p, "DatatypeDefinitionEnumeration", false, DatatypeDefinitionEnumeration.class, datatype), EnumerationImpl::new);

		EClass specType = cls(p, "SpecType", true, null, identifiable);
		ref(specType, "specAttributes", attributeDefinition, true, true);
		EClass specObjectType = cls(p, "SpecObjectType", false, SpecObjectType.class, specType);
		EClass specRelationType = cls(p, "SpecRelationType", false, SpecRelationType.class, specType);
		EClass specificationType = cls(p, "SpecificationType", false, SpecificationType.class, specType);
		impls.put(specObjectType, SpecObjectTypeImpl::new);
		impls.put(specRelationType, SpecRelationTypeImpl::new);
		impls.put(specificationType, SpecificationTypeImpl::new);

		EClass xhtmlDiv = cls(p, "XhtmlDivType", false, XhtmlDivType.class);
		EAttribute mixed = attr(xhtmlDiv, "mixed", EcorePackage.Literals.EFEATURE_MAP_ENTRY);
		mixed.setUpperBound(-1);
		ExtendedMetaData.INSTANCE.setName(mixed, ":mixed");
		ExtendedMetaData.INSTANCE.setFeatureKind(mixed, ExtendedMetaData.ELEMENT_WILDCARD_FEATURE);
		ExtendedMetaData.INSTANCE.setContentKind(xhtmlDiv, ExtendedMetaData.MIXED_CONTENT);
		impls.put(xhtmlDiv, DivImpl::new);
		EClass xhtmlContent = cls(p, "XhtmlContent", false, XhtmlContent.class);
		ref(xhtmlContent, "xhtml", xhtmlDiv, true, false);
		impls.put(xhtmlContent, XhtmlContentImpl::new);

		EClass attributeValue = cls(p, "AttributeValue", true, AttributeValue.class);
		EClass valueString = cls(p, "AttributeValueString", false, AttributeValueString.class, attributeValue);
		attr(valueString, "theValue", string);
		ref(valueString, "definition", attributeDefinition, false, false);
		EClass valueXhtml = cls(p, "AttributeValueXHTML", false, AttributeValueXHTML.class, attributeValue);
		ref(valueXhtml, "theValue", xhtmlContent, true, false);
		ref(valueXhtml, "definition", attributeDefinition, false, false);
		impls.put(valueString, ValueStringImpl::new);
		impls.put(valueXhtml, ValueXhtmlImpl::new);

		// SpecObject, SpecRelation and Specification get no type reference here. In RMF each of
		// them has getType, which returns its spec type.
		EClass specObject = cls(p, "SpecObject", false, SpecObject.class, identifiable);
		ref(specObject, "values", attributeValue, true, true);
		EClass specRelation = cls(p, "SpecRelation", false, SpecRelation.class, identifiable);
		ref(specRelation, "source", specObject, false, false);
		ref(specRelation, "target", specObject, false, false);
		EClass specHierarchy = cls(p, "SpecHierarchy", false, SpecHierarchy.class, identifiable);
		ref(specHierarchy, "object", specObject, false, false);
		ref(specHierarchy, "children", specHierarchy, true, true);
		EClass specification = cls(p, "Specification", false, Specification.class, identifiable);
		ref(specification, "children", specHierarchy, true, true);
		impls.put(specObject, SpecObjectImpl::new);
		impls.put(specRelation, SpecRelationImpl::new);
		impls.put(specHierarchy, SpecHierarchyImpl::new);
		impls.put(specification, SpecificationImpl::new);

		EClass header = cls(p, "ReqIFHeader", false, ReqIFHeader.class, identifiable);
		impls.put(header, HeaderImpl::new);
		EClass toolExtension = cls(p, "ReqIFToolExtension", false, ReqIFToolExtension.class);
		impls.put(toolExtension, ToolExtensionImpl::new);
		// ReqIFContent and ReqIF have no Java instance class here, so their objects are plain Obj.
		// RMF gives them the ReqIFContent and ReqIF interfaces.
		EClass content = cls(p, "ReqIFContent", false, null);
		ref(content, "datatypes", datatype, true, true);
		ref(content, "specTypes", specType, true, true);
		ref(content, "specObjects", specObject, true, true);
		ref(content, "specRelations", specRelation, true, true);
		ref(content, "specifications", specification, true, true);
		EClass reqif = cls(p, "ReqIF", false, null);
		ref(reqif, "theHeader", header, true, false);
		ref(reqif, "coreContent", content, true, false);
		ref(reqif, "toolExtensions", toolExtension, true, true);

		EPackage.Registry.INSTANCE.put(eNS_URI, p);
		return p;
	}

	private static EClass cls(EPackage p, String name, boolean isAbstract, Class<?> javaInterface, EClass... supers) {
		EClass c = EcoreFactory.eINSTANCE.createEClass();
		c.setName(name);
		c.setAbstract(isAbstract);
		c.setInstanceClass(javaInterface);
		for (EClass s : supers) {
			c.getESuperTypes().add(s);
		}
		p.getEClassifiers().add(c);
		return c;
	}

	private static EAttribute attr(EClass c, String name, EDataType type) {
		EAttribute a = EcoreFactory.eINSTANCE.createEAttribute();
		a.setName(name);
		a.setEType(type);
		c.getEStructuralFeatures().add(a);
		return a;
	}

	private static void ref(EClass c, String name, EClass type, boolean containment, boolean many) {
		EReference r = EcoreFactory.eINSTANCE.createEReference();
		r.setName(name);
		r.setEType(type);
		r.setContainment(containment);
		r.setUpperBound(many ? -1 : 1);
		c.getEStructuralFeatures().add(r);
	}

	/** Makes .reqif resources (XMI, keeping the text of XHTML content). */
	public static class ResourceFactory extends XMIResourceFactoryImpl {
		@Override
		public Resource createResource(URI uri) {
			XMLResource resource = (XMLResource) super.createResource(uri);
			resource.getDefaultLoadOptions().put(XMLResource.OPTION_EXTENDED_META_DATA, Boolean.TRUE);
			resource.getDefaultSaveOptions().put(XMLResource.OPTION_EXTENDED_META_DATA, Boolean.TRUE);
			return resource;
		}
	}

	/** An object of the model; its features are read by name. */
	static class Obj extends DynamicEObjectImpl {
		Object get(String feature) {
			return eGet(eClass().getEStructuralFeature(feature));
		}
	}

	static class DefinitionImpl extends Obj implements AttributeDefinition {
		public String getLongName() {
			return (String) get("longName");
		}
	}

	static class DatatypeImpl extends Obj implements DatatypeDefinition {
	}

	static class EnumerationImpl extends Obj implements DatatypeDefinitionEnumeration {
	}

	static class SpecObjectTypeImpl extends Obj implements SpecObjectType {
	}

	static class SpecRelationTypeImpl extends Obj implements SpecRelationType {
	}

	static class SpecificationTypeImpl extends Obj implements SpecificationType {
	}

	static class DivImpl extends Obj implements XhtmlDivType {
		public FeatureMap getMixed() {
			return (FeatureMap) get("mixed");
		}
	}

	static class XhtmlContentImpl extends Obj implements XhtmlContent {
		public XhtmlDivType getXhtml() {
			return (XhtmlDivType) get("xhtml");
		}
	}

	static class ValueStringImpl extends Obj implements AttributeValueString {
		public String getTheValue() {
			return (String) get("theValue");
		}

		public AttributeDefinition getDefinition() {
			return (AttributeDefinition) get("definition");
		}
	}

	static class ValueXhtmlImpl extends Obj implements AttributeValueXHTML {
		public XhtmlContent getTheValue() {
			return (XhtmlContent) get("theValue");
		}

		public AttributeDefinition getDefinition() {
			return (AttributeDefinition) get("definition");
		}
	}

	static class SpecObjectImpl extends Obj implements SpecObject {
		@SuppressWarnings("unchecked")
		public EList<AttributeValue> getValues() {
			return (EList<AttributeValue>) get("values");
		}
	}

	static class SpecRelationImpl extends Obj implements SpecRelation {
		public SpecObject getSource() {
			return (SpecObject) get("source");
		}

		public SpecObject getTarget() {
			return (SpecObject) get("target");
		}
	}

	static class SpecHierarchyImpl extends Obj implements SpecHierarchy {
		public SpecObject getObject() {
			return (SpecObject) get("object");
		}
	}

	static class SpecificationImpl extends Obj implements Specification {
	}

	static class HeaderImpl extends Obj implements ReqIFHeader {
	}

	static class ToolExtensionImpl extends Obj implements ReqIFToolExtension {
	}
}
