/*
 * Stand-in for the maker's org.welmevex.model.tcore.TReference (see TcorePackage): a trace
 * reference, an EReference of a TTrace to the traced elements, with an optional constraint
 * "lang:value" on them.
 */
package org.welmevex.model.tcore;

import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EReferenceImpl;

public class TReference extends EReferenceImpl {

	private String constraint;

	@Override
	protected EClass eStaticClass() {
		return TcorePackage.eINSTANCE.getTReference();
	}

	public String getConstraint() {
		return constraint;
	}

	public void setConstraint(String newConstraint) {
		String oldConstraint = constraint;
		constraint = newConstraint;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, ENotificationImpl.SET, TcorePackage.TREFERENCE__CONSTRAINT, oldConstraint, constraint));
		}
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		if (featureID == TcorePackage.TREFERENCE__CONSTRAINT) {
			return getConstraint();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		if (featureID == TcorePackage.TREFERENCE__CONSTRAINT) {
			setConstraint((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		if (featureID == TcorePackage.TREFERENCE__CONSTRAINT) {
			setConstraint(null);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		if (featureID == TcorePackage.TREFERENCE__CONSTRAINT) {
			return constraint != null;
		}
		return super.eIsSet(featureID);
	}
}
