/*
 * Fluent query interface over a set of EObjects. It offers selection by EClass, type URI or a set
 * of either, with optional object filters; navigation to the objects or traces linking this set to
 * another set or element; and set algebra. Queries return new sets, so they chain, for example
 * set.all(type).linkTo(other, dir).
 */
package org.welmevex.traceino.query.set.api;

import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.welmevex.model.tcore.TDirection;
import org.welmevex.traceino.query.api.TraceinoQueryException;
import org.welmevex.traceino.query.filter.api.IEObjectFilter;
import org.welmevex.traceino.query.filter.api.ITraceLinkFilter;

public interface IObjectSet {

	/**
	 * The URI forms name an EClass and are resolved through the set's resource set.
	 */
	IObjectSet all(URI typeURI) throws TraceinoQueryException;

	<T extends EObject> IObjectSet all(URI typeURI, IEObjectFilter<T> filter)
			throws TraceinoQueryException;

	IObjectSet all(URISet typeURIs) throws TraceinoQueryException;

	<T extends EObject> IObjectSet all(URISet typeURIs, IEObjectFilter<T> filter)
			throws TraceinoQueryException;

	IObjectSet all(EClass type) throws TraceinoQueryException;

	IObjectSet all(TypeSet types) throws TraceinoQueryException;

	<T extends EObject> IObjectSet all(EClass type, IEObjectFilter<T> filter)
			throws TraceinoQueryException;

	<T extends EObject> IObjectSet all(TypeSet types, IEObjectFilter<T> filter)
			throws TraceinoQueryException;

	/**
	 * The direction is given either as a String or as a TDirection; AbstractObjectSet maps a
	 * TDirection to its name.
	 */
	IObjectSet linkTo(EObject element, String direction)
			throws TraceinoQueryException;

	IObjectSet linkTo(IObjectSet set, String direction)
			throws TraceinoQueryException;

	IObjectSet linkTo(EObject element, TDirection direction)
			throws TraceinoQueryException;

	IObjectSet linkTo(IObjectSet set, TDirection direction)
			throws TraceinoQueryException;

	IObjectSet linkFrom(EObject element, String direction)
			throws TraceinoQueryException;

	IObjectSet linkFrom(IObjectSet set, String direction)
			throws TraceinoQueryException;

	IObjectSet linkFrom(EObject element, TDirection direction)
			throws TraceinoQueryException;

	IObjectSet linkFrom(IObjectSet set, TDirection direction)
			throws TraceinoQueryException;

	/**
	 * links and directLinks return the trace elements as a TraceSet rather than the linked
	 * objects; in DefaultObjectSet, links gives the same result as directLinks.
	 */
	TraceSet links(EObject element) throws TraceinoQueryException;

	TraceSet directLinks(EObject element) throws TraceinoQueryException;

	TraceSet links(IObjectSet otherSet) throws TraceinoQueryException;

	TraceSet directLinks(IObjectSet otherSet) throws TraceinoQueryException;

	TraceSet links(EObject element, ITraceLinkFilter filter)
			throws TraceinoQueryException;

	TraceSet directLinks(EObject element, ITraceLinkFilter filter)
			throws TraceinoQueryException;

	TraceSet links(IObjectSet otherSet, ITraceLinkFilter filter)
			throws TraceinoQueryException;

	TraceSet directLinks(IObjectSet otherSet, ITraceLinkFilter filter)
			throws TraceinoQueryException;

	IObjectSet difference(IObjectSet otherSet)
			throws TraceinoQueryException;

	IObjectSet intersection(IObjectSet otherSet)
			throws TraceinoQueryException;

	/**
	 * Compares contents, not identity.
	 */
	boolean isEqualTo(IObjectSet otherSet);

	Set<EObject> getObjects();

	int getSize();

	boolean isEmpty();

}
