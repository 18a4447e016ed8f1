/*
 * Stand-in for the maker's org.welmevex.model.tcore.TDirection (see TcorePackage): a named trace
 * direction.
 */
package org.welmevex.model.tcore;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENamedElementImpl;

public class TDirection extends ENamedElementImpl {

	@Override
	protected EClass eStaticClass() {
		return TcorePackage.eINSTANCE.getTDirection();
	}
}
