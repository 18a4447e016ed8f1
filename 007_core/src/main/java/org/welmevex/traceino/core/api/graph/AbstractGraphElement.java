package org.welmevex.traceino.core.api.graph;

import org.welmevex.traceino.core.api.model.IModelLabelProvider;

/**
 * Common part of graph nodes and edges: an id and a label, of which viewers show a shortened form.
 */
public abstract class AbstractGraphElement
{

    private final int id;

    private final String label;

    public AbstractGraphElement( int id, String label )
    {
        this.id = id;
        this.label = label;
    }

    public int getId()
    {
        return id;
    }

    public String getLabel()
    {
        return label;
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
