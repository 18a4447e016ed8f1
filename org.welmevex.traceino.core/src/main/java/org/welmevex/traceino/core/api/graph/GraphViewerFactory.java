/*
 * Lazily created singleton that finds one IGraphViewer and hands out new instances of its class.
 * On the first request it takes any explicitly registered implementation or, if there is none, the
 * first viewer created from the extensions' viewerClass attribute. That found viewer serves as a
 * prototype: each createViewer call creates a new object of its class.
 */
package org.welmevex.traceino.core.api.graph;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.welmevex.traceino.core.api.AbstractExtensionPointFactory;

public class GraphViewerFactory
    extends AbstractExtensionPointFactory
{

    private static final String EXTENSION_POINT_ID = "org.welmevex.traceino.graph.provider";

    private static GraphViewerFactory _instance = null;

    /**
     * Prototype viewer; it stays null until found, and after that no further lookup happens.
     */
    private IGraphViewer viewer = null;

    private GraphViewerFactory()
    {
    }

    public static GraphViewerFactory getInstance()
    {
        if ( _instance == null )
        {
            _instance = new GraphViewerFactory();
            _instance.initialize();
        }
        return _instance;
    }

    private void loadExtension()
    {
        for ( IExtension element : extensions )
        {
            for ( IConfigurationElement configElement : element.getConfigurationElements() )
            {
                try
                {
                    // The first viewer created is kept; every later configuration element only
                    // produces a warning.
                    if ( this.viewer == null )
                    {
                        this.viewer = (IGraphViewer) configElement.createExecutableExtension( "viewerClass" );
                        System.out.println( "Registered graph viewer: " + configElement.getAttribute( "name" ) );
                    }
                    else
                    {
                        System.err.println( "Warning: Multiple graph viewer registered. Using "
                                                + viewer.getClass().getName() + "." );
                    }
                }
                catch ( Exception e )
                {
                    // A failure while creating the first viewer stops the scan unchecked, and the
                    // remaining extensions are not tried.
                    throw new RuntimeException( e );
                }
            }
        }
    }

    public IGraphViewer createViewer()
    {
        if ( this.viewer == null )
        {
            IGraphViewer viewer = getAnyExplicitlyRegisteredImplementation( IGraphViewer.class );
            if ( viewer != null )
            {
                this.viewer = viewer;
            }
            else
            {
                loadExtension();
            }
        }
        if ( this.viewer != null )
        {
            try
            {
                // Each call builds a new object through the class's no-argument constructor, so
                // callers do not share model or layout state; a class without an accessible
                // no-argument constructor fails here.
                return viewer.getClass().newInstance();
            }
            catch ( Exception e )
            {
                throw new RuntimeException( e );
            }
        }
        // Reached when neither an explicit registration nor any extension supplied a viewer; the
        // lookup is tried again on the next call.
        throw new RuntimeException( "No graph viewer registered" );
    }

    @Override
    protected String getExtensionPointID()
    {
        return EXTENSION_POINT_ID;
    }

}
