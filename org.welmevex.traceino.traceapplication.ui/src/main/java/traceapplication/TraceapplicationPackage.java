/*
 * Builds the metamodel in one constructor run: the classes, then their supertype links, then
 * references and attributes, then it freezes the package and registers it. The impl classes find
 * their EClasses and features here by name, so the class names must equal the names the impl
 * constructors pass, and the feature names must equal the strings their getters and setters pass.
 */
package traceapplication;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The trace application metamodel, built in code: which classes and references of a model are used
 * as trace links and trace references, with their constraints and directions. Accessing eINSTANCE
 * registers it under its namespace URI (plugin.xml maps ".traceapplication" files to XMI).
 */
public class TraceapplicationPackage extends EPackageImpl {

	public static final String eNAME = "traceapplication";

	public static final String eNS_URI = "http:///traceapplication.ecore";

	public static final TraceapplicationPackage eINSTANCE = new TraceapplicationPackage();

	private TraceapplicationPackage() {
		setName(eNAME);
		setNsPrefix(eNAME);
		setNsURI(eNS_URI);
		// The factory is set before any class is built, so creation of this package's classes goes
		// to TraceapplicationFactory. That factory's eINSTANCE does not read this class, so static
		// initialization has no cycle.
		setEFactoryInstance(TraceapplicationFactory.eINSTANCE);
		EClass model = newClass("TraceModelApplication", TraceModelApplication.class, false);
		EClass application = newClass("AbstractApplication", AbstractApplication.class, true);
		EClass constraintable = newClass("AbstractConstraintableApplication", AbstractConstraintableApplication.class, true);
		EClass trace = newClass("TraceApplication", TraceApplication.class, false);
		EClass reference = newClass("TraceReferenceApplication", TraceReferenceApplication.class, false);
		EClass constraint = newClass("TraceConstraint", TraceConstraint.class, false);
		EClass direction = newClass("TraceDirection", TraceDirection.class, false);
		// Through these two supertype levels, both concrete applications get appliedTo from
		// AbstractApplication and constraint from AbstractConstraintableApplication.
		constraintable.getESuperTypes().add(application);
		trace.getESuperTypes().add(constraintable);
		reference.getESuperTypes().add(constraintable);

		// An upper bound of -1 is unbounded and gives a list. Containment means the root owns
		// these objects, and an object added here leaves its former container.
		newReference(model, "traceApplications", trace, true, -1);
		newReference(model, "directions", direction, true, -1);
		// appliedTo is typed by Ecore's EObject and is not contained, so it can point at any
		// element of the traced model without moving it.
		newReference(application, "appliedTo", EcorePackage.Literals.EOBJECT, false, 1);
		newReference(constraintable, "constraint", constraint, true, 1);
		newAttribute(trace, "description");
		newReference(trace, "traceReferenceApplications", reference, true, -1);
		newReference(reference, "direction", direction, false, 1);
		newAttribute(constraint, "lang");
		newAttribute(constraint, "value");
		newAttribute(direction, "name");
		// parentDirection and subDirections are each other's opposite. Setting a direction's
		// parent therefore also adds it to that parent's subDirections and takes it out of the
		// former parent's list. Both are non-containment, so directions stay owned by the root's
		// directions list.
		EReference parent = newReference(direction, "parentDirection", direction, false, 1);
		EReference children = newReference(direction, "subDirections", direction, false, -1);
		parent.setEOpposite(children);
		children.setEOpposite(parent);

		freeze();
		EPackage.Registry.INSTANCE.put(eNS_URI, this);
	}

	private EClass newClass(String name, Class<?> instanceClass, boolean isAbstract) {
		EClass c = EcoreFactory.eINSTANCE.createEClass();
		c.setName(name);
		c.setInstanceClass(instanceClass);
		c.setAbstract(isAbstract);
		getEClassifiers().add(c);
		return c;
	}

	private EReference newReference(EClass owner, String name, EClassifier type, boolean containment, int upperBound) {
		EReference r = EcoreFactory.eINSTANCE.createEReference();
		r.setName(name);
		r.setEType(type);
		r.setContainment(containment);
		r.setUpperBound(upperBound);
		owner.getEStructuralFeatures().add(r);
		return r;
	}

	private void newAttribute(EClass owner, String name) {
		EAttribute a = EcoreFactory.eINSTANCE.createEAttribute();
		a.setName(name);
		a.setEType(EcorePackage.Literals.ESTRING);
		owner.getEStructuralFeatures().add(a);
	}
}
