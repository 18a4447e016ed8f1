/*
 * Collects EClasses for type queries. addType returns this so that calls chain, and the HashSet
 * drops duplicates.
 */
package org.welmevex.traceino.query.set.api;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;

public class TypeSet {

	protected Set<EClass> Types = new HashSet<EClass>();

	/**
	 * Varargs: fromTypes(a, b) yields {a, b}, and with no arguments the set is empty.
	 */
	public static TypeSet fromTypes(EClass... types) {
		TypeSet typeSet = new TypeSet();
		for (EClass type : types) {
			typeSet.addType(type);
		}
		return typeSet;
	}

	public Set<EClass> getTypes() {
		return Types;
	}

	public TypeSet addType(EClass type) {
		this.Types.add(type);
		return this;
	}

}
