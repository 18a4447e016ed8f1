/*
 * Holds a set of EObjects and implements set algebra and the many convenience overloads of
 * IObjectSet by funnelling them into a few core methods left to subclasses: all(TypeSet, filter),
 * the String-direction linkTo and linkFrom, set-based links and directLinks, and wrapInObjectSet.
 * Single elements become one-element sets, TDirection values become their names, type URIs are
 * resolved to EClasses, and a null filter stands for no filtering. Every result is a fresh set
 * built by wrapInObjectSet.
 */
package org.welmevex.traceino.query.set.api;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.welmevex.model.tcore.TDirection;
import org.welmevex.traceino.query.api.TraceinoQueryException;
import org.welmevex.traceino.query.filter.api.IEObjectFilter;
import org.welmevex.traceino.query.filter.api.ITraceLinkFilter;

public abstract class AbstractObjectSet implements IObjectSet {

	/**
	 * Backing HashSet, so duplicates collapse and membership relies on EObject equals and
	 * hashCode.
	 */
	private Set<EObject> objects = new HashSet<EObject>();

	/**
	 * Explicit resource set used to resolve type URIs; when unset, getResourceSet derives one from
	 * a contained object.
	 */
	private ResourceSet rs;

	public AbstractObjectSet() {

	}

	public AbstractObjectSet(Set<EObject> objects) {
		this();
		// Elements are copied into this object's own set, so later changes to the caller's set do
		// not show here.
		this.objects.addAll(objects);
	}

	@Override
	public IObjectSet all(URI typeURI) throws TraceinoQueryException {
		return all(typeURI, null);
	}

	@Override
	public IObjectSet all(URISet typeURIs) throws TraceinoQueryException {
		return all(typeURIs, null);
	}

	@Override
	public <T extends EObject> IObjectSet all(URI typeURI,
			IEObjectFilter<T> filter) throws TraceinoQueryException {
		return all(this.getTypeByURI(typeURI), filter);
	}

	/**
	 * Resolves with loading enabled (argument true), so the containing resource may be loaded as a
	 * side effect. A set with no resource set, a missing object, or one that is not an EClass,
	 * becomes a TraceinoQueryException.
	 */
	private EClass getTypeByURI(URI typeURI) throws TraceinoQueryException {
		if (this.getResourceSet() == null) {
			throw new TraceinoQueryException("No resource set to resolve type uri "
					+ typeURI.toString());
		}
		EObject obj = this.getResourceSet().getEObject(typeURI, true);
		if (obj == null) {
			throw new TraceinoQueryException("Type with uri "
					+ typeURI.toString() + " not found");
		}
		if (!(obj instanceof EClass)) {
			throw new TraceinoQueryException(
					"URI does not point to an eclass: " + typeURI.toString());
		}
		return (EClass) obj;
	}

	@Override
	public IObjectSet all(EClass type) throws TraceinoQueryException {
		return all(type, null);
	}

	@Override
	public <T extends EObject> IObjectSet all(EClass type,
			IEObjectFilter<T> filter) throws TraceinoQueryException {
		return all(TypeSet.fromTypes(type), filter);
	}

	@Override
	public IObjectSet all(TypeSet types) throws TraceinoQueryException {
		return all(types, null);
	}

	@Override
	public <T extends EObject> IObjectSet all(URISet typeURIs,
			IEObjectFilter<T> filter) throws TraceinoQueryException {
		// Every URI is resolved before querying, and the first unresolvable one aborts the whole
		// call.
		TypeSet typeSet = new TypeSet();
		for (URI typeURI : typeURIs.getURIs()) {
			typeSet.addType(getTypeByURI(typeURI));
		}
		return all(typeSet, filter);
	}

	@Override
	public IObjectSet linkTo(EObject element, TDirection direction)
			throws TraceinoQueryException {
		// The single element is wrapped in a one-element set of the subclass's type so that the
		// set-based core method handles it.
		Set<EObject> eobjects = new HashSet<EObject>();
		eobjects.add(element);
		return linkTo(wrapInObjectSet(eobjects), direction);
	}

	@Override
	public IObjectSet linkTo(EObject element, String direction)
			throws TraceinoQueryException {
		Set<EObject> elements = new HashSet<EObject>();
		elements.add(element);
		return linkTo(wrapInObjectSet(elements), direction);
	}

	@Override
	public IObjectSet linkFrom(EObject element, TDirection direction)
			throws TraceinoQueryException {

		Set<EObject> eobjects = new HashSet<EObject>();
		eobjects.add(element);
		return linkFrom(wrapInObjectSet(eobjects), direction);
	}

	@Override
	public IObjectSet linkTo(IObjectSet set, TDirection direction)
			throws TraceinoQueryException {
		// TDirection is reduced to its name, so subclasses implement only the String variant.
		return linkTo(set, direction.getName());
	}

	@Override
	public IObjectSet linkFrom(EObject element, String direction)
			throws TraceinoQueryException {
		Set<EObject> elements = new HashSet<EObject>();
		elements.add(element);
		return linkFrom(wrapInObjectSet(elements), direction);
	}

	@Override
	public IObjectSet linkFrom(IObjectSet set, TDirection direction)
			throws TraceinoQueryException {
		return linkFrom(set, direction.getName());
	}

	@Override
	public TraceSet links(IObjectSet otherSet) throws TraceinoQueryException {
		return links(otherSet, null);
	}

	@Override
	public TraceSet directLinks(IObjectSet otherSet)
			throws TraceinoQueryException {
		return directLinks(otherSet, null);
	}

	@Override
	public TraceSet links(EObject element) throws TraceinoQueryException {
		return links(element, null);
	}

	@Override
	public TraceSet directLinks(EObject element) throws TraceinoQueryException {
		return directLinks(element, null);
	}

	@Override
	public TraceSet links(EObject element, ITraceLinkFilter filter)
			throws TraceinoQueryException {
		Set<EObject> eobjects = new HashSet<EObject>();
		eobjects.add(element);
		return links(wrapInObjectSet(eobjects), filter);
	}

	@Override
	public TraceSet directLinks(EObject element, ITraceLinkFilter filter)
			throws TraceinoQueryException {
		Set<EObject> eobjects = new HashSet<EObject>();
		eobjects.add(element);
		return directLinks(wrapInObjectSet(eobjects), filter);
	}

	@Override
	public IObjectSet difference(IObjectSet otherSet)
			throws TraceinoQueryException {
		// Keeps the objects of this set that are absent from the other: {a,b,c} minus {b,d} gives
		// {a,c}.
		Set<EObject> otherObjts = otherSet.getObjects();
		Set<EObject> returnObjts = new HashSet<EObject>();

		// Iterate over objects in this set
		for (EObject current : this.getObjects()) {
			// Only select object if it is not in other set
			if (!otherObjts.contains(current))
				returnObjts.add(current);
		}

		return wrapInObjectSet(returnObjts);
	}

	@Override
	public IObjectSet intersection(IObjectSet otherSet)
			throws TraceinoQueryException {
		// Keeps shared objects: {a,b,c} and {b,d} give {b}.
		Set<EObject> otherObjts = otherSet.getObjects();
		Set<EObject> returnObjts = new HashSet<EObject>();

		// Iterate over objects in this set
		for (EObject current : this.getObjects()) {
			// Only select object if it is also in other set
			if (otherObjts.contains(current))
				returnObjts.add(current);
		}

		return wrapInObjectSet(returnObjts);
	}

	@Override
	public Set<EObject> getObjects() {
		// Returns the live backing set, so a caller that modifies it changes this object set.
		return this.objects;
	}

	@Override
	public int getSize() {
		return this.objects.size();
	}

	@Override
	public boolean isEmpty() {
		if (this.getSize() == 0)
			return true;
		else
			return false;
	}

	/**
	 * Equal sizes plus containment of every element is enough for duplicate-free sets: {a,b}
	 * against {b,a} passes, {a,b} against {a,c} fails on b.
	 */
	@Override
	public boolean isEqualTo(IObjectSet otherSet) {
		// If the sizes are unequal, the sets are too.
		if (this.getSize() != otherSet.getSize())
			return false;

		// Does other set contain all objects from this set?
		for (EObject thisObj : this.getObjects()) {
			// A single object not contained => sets to unequal
			if (!otherSet.getObjects().contains(thisObj))
				return false;
		}

		return true;
	}

	/**
	 * Wraps the given object list in a an object set of the correct type
	 * 
	 * @param objects
	 * @return
	 */
	protected abstract IObjectSet wrapInObjectSet(Set<EObject> objects);

	/**
	 * Gets the resource set
	 * 
	 * @return
	 */
	public ResourceSet getResourceSet() {
		// An explicitly set resource set takes precedence. Otherwise the first object's resource
		// set is used, and since the HashSet's first element is arbitrary, all objects are assumed
		// to share one resource set. An empty set with none assigned yields null.
		if (this.rs != null)
			return rs;
		if (!this.objects.isEmpty())
			return objects.iterator().next().eResource().getResourceSet();
		return null;
	}

	public void setResourceSet(ResourceSet rs) {
		this.rs = rs;
	}

	/**
	 * Rejects only the identical instance; two distinct sets with equal content pass.
	 */
	protected void assertSetsDifferent(IObjectSet left, IObjectSet right)
			throws TraceinoQueryException {
		if (left == right)
			throw new TraceinoQueryException("Object sets must be different");
	}
}
