/*
 * Stand-in for the maker's trace metamodel org.welmevex.model.tcore (not served anywhere reachable).
 * A trace metamodel is an Ecore model whose classes are TTraces (a kind of EClass) and whose trace
 * references are TReferences (a kind of EReference carrying a "lang:value" constraint); TDirections
 * name the trace directions. Trace metamodels save and load as ".tcore.ecore" XMI, and traces are
 * ordinary (dynamic) instances of their TTrace classes.
 */
package org.welmevex.model.tcore;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class TcorePackage extends EPackageImpl {

	public static final String eNS_URI = "http://www.welmevex.org/tcore";

	public static final int TTRACE = 0;

	public static final int TREFERENCE = 1;

	public static final int TDIRECTION = 2;

	/** Feature id of TReference.constraint: the first after those of EReference. */
	public static final int TREFERENCE__CONSTRAINT = EcorePackage.EREFERENCE_FEATURE_COUNT;

	/** Accessing it builds the package and registers it under its namespace URI. */
	public static final TcorePackage eINSTANCE = new TcorePackage();

	private final EClass tTrace;

	private final EClass tReference;

	private final EClass tDirection;

	private TcorePackage() {
		setName("tcore");
		setNsPrefix("tcore");
		setNsURI(eNS_URI);
		EcoreFactory f = EcoreFactory.eINSTANCE;
		tTrace = newClass("TTrace", TTrace.class, EcorePackage.Literals.ECLASS);
		tReference = newClass("TReference", TReference.class, EcorePackage.Literals.EREFERENCE);
		EAttribute tReferenceConstraint = f.createEAttribute();
		tReferenceConstraint.setName("constraint");
		tReferenceConstraint.setEType(EcorePackage.Literals.ESTRING);
		tReference.getEStructuralFeatures().add(tReferenceConstraint);
		tDirection = newClass("TDirection", TDirection.class, EcorePackage.Literals.ENAMED_ELEMENT);
		setEFactoryInstance(new EFactoryImpl() {
			@Override
			public EObject create(EClass eClass) {
				switch (eClass.getClassifierID()) {
				case TTRACE:
					return new TTrace();
				case TREFERENCE:
					return new TReference();
				case TDIRECTION:
					return new TDirection();
				default:
					throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
				}
			}
		});
		freeze();
		EPackage.Registry.INSTANCE.put(eNS_URI, this);
	}

	private EClass newClass(String name, Class<?> instanceClass, EClass superType) {
		EClass c = EcoreFactory.eINSTANCE.createEClass();
		c.setName(name);
		c.setInstanceClass(instanceClass);
		c.getESuperTypes().add(superType);
		getEClassifiers().add(c);
		return c;
	}

	public EClass getTTrace() {
		return tTrace;
	}

	public EClass getTReference() {
		return tReference;
	}

	public EClass getTDirection() {
		return tDirection;
	}
}
