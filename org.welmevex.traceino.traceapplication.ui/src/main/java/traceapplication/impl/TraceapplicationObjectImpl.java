package traceapplication.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

import traceapplication.TraceapplicationPackage;

/**
 * Base of the model's objects: their features are kept by EMF's dynamic storage and reached by
 * name.
 */
abstract class TraceapplicationObjectImpl extends DynamicEObjectImpl {

	TraceapplicationObjectImpl(String className) {
		super((EClass) TraceapplicationPackage.eINSTANCE.getEClassifier(className));
	}

	@SuppressWarnings("unchecked")
	<T> T get(String feature) {
		return (T) eGet(eClass().getEStructuralFeature(feature));
	}

	void set(String feature, Object value) {
		eSet(eClass().getEStructuralFeature(feature), value);
	}
}
