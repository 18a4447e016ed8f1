/*
 * Stand-in for EMF Transaction's TransactionalEditingDomain (the one served build, from 2007, fails
 * at run time on today's platform). A domain is an EMF Edit editing domain whose command stack runs
 * each command exclusively; the registry hands out domains by id, creating those that plug-ins
 * declare under the extension point org.eclipse.emf.transaction.editingDomains (attribute id).
 */
package org.eclipse.emf.transaction;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;

public interface TransactionalEditingDomain extends EditingDomain {

	/** Runs the runnable while no command of this domain runs. */
	void runExclusive(Runnable read) throws InterruptedException;

	class Impl extends AdapterFactoryEditingDomain implements TransactionalEditingDomain {

		public Impl() {
			super(new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE), new TransactionalCommandStack.Impl());
		}

		@Override
		public void runExclusive(Runnable read) throws InterruptedException {
			synchronized (getCommandStack()) {
				read.run();
			}
		}
	}

	interface Registry {

		Registry INSTANCE = new Registry() {
			private final Map<String, TransactionalEditingDomain> domains = new HashMap<String, TransactionalEditingDomain>();

			@Override
			public synchronized TransactionalEditingDomain getEditingDomain(String id) {
				if (!domains.containsKey(id)) {
					IExtensionRegistry registry = Platform.getExtensionRegistry();
					if (registry != null) {
						for (IConfigurationElement c : registry.getConfigurationElementsFor("org.eclipse.emf.transaction.editingDomains")) {
							if (id.equals(c.getAttribute("id"))) {
								domains.put(id, new Impl());
							}
						}
					}
				}
				return domains.get(id);
			}
		};

		TransactionalEditingDomain getEditingDomain(String id);
	}
}
