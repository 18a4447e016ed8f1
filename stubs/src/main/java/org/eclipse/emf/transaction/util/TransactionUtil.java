/*
 * Stand-in for EMF Transaction's TransactionUtil (see TransactionalEditingDomain): finds the
 * transactional editing domain that owns a resource set.
 */
package org.eclipse.emf.transaction.util;

import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public class TransactionUtil {

	public static TransactionalEditingDomain getEditingDomain(ResourceSet resourceSet) {
		if (resourceSet instanceof IEditingDomainProvider && ((IEditingDomainProvider) resourceSet).getEditingDomain() instanceof TransactionalEditingDomain) {
			return (TransactionalEditingDomain) ((IEditingDomainProvider) resourceSet).getEditingDomain();
		}
		return null;
	}
}
