/*
 * Graph node carrying an id and a label through AbstractGraphElement, an arbitrary related object,
 * and a list of outgoing neighbours that GraphModel.addEdge fills.
 */
package org.welmevex.traceino.core.api.graph;

import java.util.ArrayList;
import java.util.List;

public class GraphNode
    extends AbstractGraphElement
{
    /**
     * getConnectedTo returns this list directly and GraphModel changes it in place; parallel edges
     * put the same node in it more than once.
     */
    private final List<GraphNode> connections;

    private Object relatedObject;
    
    public GraphNode( int id, String label, Object relatedObject )
    {
        super( id, label );
        this.relatedObject = relatedObject;
        this.connections = new ArrayList<GraphNode>();
    }

    public Object getRelatedObject() {
        return relatedObject;
    }

    public List<GraphNode> getConnectedTo()
    {
        return connections;
    }

}
