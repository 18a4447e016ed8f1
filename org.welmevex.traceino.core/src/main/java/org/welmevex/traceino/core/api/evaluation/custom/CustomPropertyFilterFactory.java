/*
 * Lazily created singleton that groups custom property filters by the qualified name of the EClass
 * each filter reports from getType, so callers can fetch every filter for a type. On the first
 * lookup the map is built from explicitly registered implementations or, when there are none, from
 * extensions whose evaluatorClass attribute names the filter class. A null map means the filters
 * are not loaded yet, and a type without filters yields an empty array.
 */
package org.welmevex.traceino.core.api.evaluation.custom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.emf.ecore.EClass;
import org.welmevex.traceino.core.api.AbstractExtensionPointFactory;
import org.welmevex.traceino.core.api.TraceinoException;
import org.welmevex.traceino.core.api.util.TraceinoUtil;

public class CustomPropertyFilterFactory
    extends AbstractExtensionPointFactory
{

    private static final String EXTENSION_POINT_ID = "org.welmevex.traceino.property.evaluator";

    /**
     * Null until the first lookup; each list keeps its filters in the order they were added.
     */
    private Map<String, List<AbstractCustomPropertyFilter>> filters;

    private static CustomPropertyFilterFactory _instance = null;

    private CustomPropertyFilterFactory()
    {

    }

    public static CustomPropertyFilterFactory getInstance()
    {
        if ( _instance == null )
        {
            _instance = new CustomPropertyFilterFactory();
            _instance.initialize();
        }
        return _instance;
    }

    /**
     * Rebuilds the map from scratch; the first failing extension stops loading and surfaces as
     * TraceinoException.
     */
    private void loadFilters()
        throws TraceinoException
    {
        this.filters = new HashMap<String, List<AbstractCustomPropertyFilter>>();
        for ( IExtension element : this.extensions )
        {
            for ( IConfigurationElement configElement : element.getConfigurationElements() )
            {
                try
                {
                    AbstractCustomPropertyFilter filter =
                        (AbstractCustomPropertyFilter) configElement.createExecutableExtension( "evaluatorClass" );
                    addPropertyFilter( filter );
                }
                catch ( Exception e )
                {
                    // Any exception inside the loop is wrapped, including a ClassCastException for
                    // a class that does not extend AbstractCustomPropertyFilter.
                    throw new TraceinoException( e );
                }
            }
        }
    }

    private void addPropertyFilter( AbstractCustomPropertyFilter filter )
    {
        String typeName = TraceinoUtil.getQualifiedName( filter.getType() );
        // The list is created for the first filter of a type name; duplicates are not checked, so
        // the same filter added twice appears twice.
        if ( !this.filters.containsKey( typeName ) )
        {
            this.filters.put( typeName, new ArrayList<AbstractCustomPropertyFilter>() );
        }
        this.filters.get( typeName ).add( filter );
    }

    public AbstractCustomPropertyFilter[] getCustomPropertyFiltersForType( EClass type )
    {
        // The load runs only while the map is null, so after a successful load later registrations
        // are not seen.
        if ( this.filters == null )
        {
            // This local set shadows the field, which is assigned only when the set is non-empty;
            // an empty set leaves the field null and falls through to extension loading.
            Set<AbstractCustomPropertyFilter> filters =
                getAllExplicitlyRegisteredImplementations( AbstractCustomPropertyFilter.class );
            if ( !filters.isEmpty() )
            {
                this.filters = new HashMap<String, List<AbstractCustomPropertyFilter>>();
                for ( AbstractCustomPropertyFilter filter : filters )
                    addPropertyFilter( filter );
            }
            if ( this.filters == null )
            {
                try
                {
                    loadFilters();
                }
                catch ( Exception e )
                {
                    // loading is tried again on the next call
                    this.filters = null;
                    // The checked TraceinoException is wrapped unchecked because this method
                    // declares no exceptions.
                    throw new RuntimeException( e );
                }
            }
        }
        String typeName = TraceinoUtil.getQualifiedName( type );
        if ( this.filters != null && this.filters.containsKey( typeName ) )
        {
            List<AbstractCustomPropertyFilter> regFilters = this.filters.get( typeName );
            // Copies the list into a new array, so callers cannot change the registered list
            // through the result; for example, two filters for a type give a two-element array in
            // the order they were added.
            return regFilters.toArray( new AbstractCustomPropertyFilter[regFilters.size()] );
        }
        // A type with no filters gets a new empty array, never null.
        return new AbstractCustomPropertyFilter[] {};
    }

    @Override
    protected String getExtensionPointID()
    {
        return EXTENSION_POINT_ID;
    }

}
