/*
 * Lazily created singleton that maps a constraint language name to one IConstraintEvaluator.
 * Evaluators come from explicitly registered implementations found by the base class or, only when
 * there are none, from extensions whose evaluatorClass attribute names the evaluator class. The
 * map is filled on demand: createEvaluator loads when the requested language is missing, and
 * getAvailableLanguages loads when the map is empty.
 */
package org.welmevex.traceino.core.api.evaluation.constraint;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.welmevex.traceino.core.api.AbstractExtensionPointFactory;

public class ConstraintEvaluatorFactory
    extends AbstractExtensionPointFactory
{

    /**
     * Returned by getExtensionPointID for the base class.
     */
    private static final String EXTENSION_POINT_ID = "org.welmevex.traceino.constraint.evaluator";

    /**
     * Keyed by the string each evaluator reports from getLanguage, so there is at most one
     * evaluator per language.
     */
    private Map<String, IConstraintEvaluator> evaluators;

    private static ConstraintEvaluatorFactory _instance = null;

    private ConstraintEvaluatorFactory()
    {
        this.evaluators = new HashMap<String, IConstraintEvaluator>();
    }

    public static ConstraintEvaluatorFactory getInstance()
    {
        if ( _instance == null )
        {
            _instance = new ConstraintEvaluatorFactory();
            // The base-class initialize is called once, before the first caller receives the
            // instance.
            _instance.initialize();
        }
        return _instance;
    }

    private void loadExtensions()
    {
        for ( IExtension element : extensions )
        {
            for ( IConfigurationElement configElement : element.getConfigurationElements() )
            {
                try
                {
                    // This instance is created only to ask for its language.
                    IConstraintEvaluator eval =
                        (IConstraintEvaluator) configElement.createExecutableExtension( "evaluatorClass" );
                    String cLanguage = eval.getLanguage();
                    // The first evaluator found for a language is kept; later ones for the same
                    // language are only reported.
                    if ( !evaluators.containsKey( cLanguage ) )
                    {
                        // The map stores a second, newly created instance, not eval.
                        this.evaluators.put( cLanguage,
                                             (IConstraintEvaluator) configElement.createExecutableExtension( "evaluatorClass" ) );
                        System.out.println( "Registered constraint evaluator: " + configElement.getAttribute( "name" )
                            + " for language: " + cLanguage );
                    }
                    else
                    {
                        System.err.println( "Warning: Multiple constraint evaluators for language " +
                                                cLanguage + " registered. Using " +
                                                evaluators.get( cLanguage ).getClass().getName() + "." );
                    }
                }
                catch ( Exception e )
                {
                    // A failure to create or query any evaluator stops the scan and surfaces
                    // unchecked; entries put before it stay in the map.
                    throw new RuntimeException( e );
                }
            }
        }
    }

    private void loadEvaluators()
    {
        // When any explicit registration exists, extensions are not read at all.
        Set<IConstraintEvaluator> evals = getAllExplicitlyRegisteredImplementations( IConstraintEvaluator.class );
        if ( !evals.isEmpty() )
        {
            // put overwrites, so if two registered evaluators report the same language, the one
            // iterated last is kept.
            for ( IConstraintEvaluator eval : evals )
                evaluators.put( eval.getLanguage(), eval );
        }
        else
        {
            loadExtensions();
        }
    }

    public IConstraintEvaluator createEvaluator( String language )
    {
        if ( language == null )
        {
            throw new IllegalArgumentException( "Language must not be null" );
        }
        // Loading runs again on every lookup of a language that is still unknown, so an
        // unsupported language repeats the whole scan on each call.
        if ( !evaluators.containsKey( language ) )
            loadEvaluators();
        if ( evaluators.containsKey( language ) )
        {
            return evaluators.get( language );
        }
        // Reached when loading did not produce the requested language.
        throw new RuntimeException( "No constraint evaluator for language " + language + " registered." );
    }

    public Set<String> getAvailableLanguages()
    {
        // Only an empty map triggers loading; once any language is known, this method does not
        // look for further ones.
        if ( evaluators.keySet().isEmpty() )
        {
            this.loadEvaluators();
        }
        // Returns the map's live key view, so languages added later by createEvaluator also show
        // up in it.
        return evaluators.keySet();
    }

    @Override
    protected String getExtensionPointID()
    {
        return EXTENSION_POINT_ID;
    }

}
