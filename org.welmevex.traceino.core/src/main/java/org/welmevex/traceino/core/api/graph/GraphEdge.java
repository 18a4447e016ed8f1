/*
 * Keeps an edge's label through AbstractGraphElement, and fixes its source and destination nodes
 * at construction; the id is passed to the superclass, which does not store it.
 */
package org.welmevex.traceino.core.api.graph;

/**
 * Directed connection from a source node to a destination node.
 */
public class GraphEdge
    extends AbstractGraphElement
{

    private final GraphNode source;

    private final GraphNode destination;

    public GraphEdge( int id, String label, GraphNode source, GraphNode destination )
    {
        super( id, label );
        this.source = source;
        this.destination = destination;
    }

    public GraphNode getSource()
    {
        return source;
    }

    public GraphNode getDestination()
    {
        return destination;
    }

}
