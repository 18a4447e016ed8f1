package org.welmevex.traceino.core.api.graph;

import org.welmevex.traceino.core.api.model.IModelLabelProvider;

/**
 * Common part of graph nodes and edges: a label, of which viewers show a shortened form. The id the
 * callers give is not kept: no viewer reads it.
 */
public abstract class AbstractGraphElement
{

    private final String label;

    public AbstractGraphElement( int id, String label )
    {
        this.label = label;
    }

    /**
     * Labels longer than IModelLabelProvider.MAX_LABEL_LENGTH are cut there and given "...".
     */
    public String getLabelShort()
    {
        if ( label != null && label.length() > IModelLabelProvider.MAX_LABEL_LENGTH )
        {
            return label.substring( 0, IModelLabelProvider.MAX_LABEL_LENGTH ).concat( "..." );
        }
        return label;
    }

}
