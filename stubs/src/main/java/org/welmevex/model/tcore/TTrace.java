/*
 * Stand-in for the maker's org.welmevex.model.tcore.TTrace (see TcorePackage): a trace link type,
 * an EClass whose instances are traces.
 */
package org.welmevex.model.tcore;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EClassImpl;

public class TTrace extends EClassImpl {

	@Override
	protected EClass eStaticClass() {
		return TcorePackage.eINSTANCE.getTTrace();
	}
}
