/*
 * Stand-in for Topcased's org.topcased.ocl.common.TopcasedOCL (not served anywhere reachable): hands
 * out an Eclipse OCL (Ecore binding) instance whose package registry holds the given package, so its
 * classes resolve in OCL expressions.
 */
package org.topcased.ocl.common;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageRegistryImpl;
import org.eclipse.ocl.ecore.EcoreEnvironmentFactory;
import org.eclipse.ocl.ecore.OCL;

public class TopcasedOCL {

	public static OCL getOCL(EPackage pkg) {
		EPackage.Registry registry = new EPackageRegistryImpl(EPackage.Registry.INSTANCE);
		registry.put(pkg.getNsURI(), pkg);
		return OCL.newInstance(new EcoreEnvironmentFactory(registry));
	}
}
