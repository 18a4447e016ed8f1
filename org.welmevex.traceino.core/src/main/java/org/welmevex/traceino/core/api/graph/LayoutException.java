/*
 * Checked exception for failures while laying out a graph; each of its constructors passes message
 * and cause unchanged to Exception.
 */
package org.welmevex.traceino.core.api.graph;

public class LayoutException
    extends Exception
{

    private static final long serialVersionUID = 1L;

    public LayoutException()
    {
        super();
    }

    public LayoutException( String message )
    {
        super( message );
    }

    public LayoutException( Throwable cause )
    {
        super( cause );
    }

    public LayoutException( String message, Throwable cause )
    {
        super( message, cause );
    }

}
