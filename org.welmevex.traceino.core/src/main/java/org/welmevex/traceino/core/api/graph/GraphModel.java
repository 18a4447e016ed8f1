/*
 * Mutable graph of nodes and edges kept in two lists, which the getters return directly. addEdge
 * also appends the edge's destination to its source node's connection list, so node adjacency
 * stays in step with the edge list.
 */
package org.welmevex.traceino.core.api.graph;

import java.util.ArrayList;
import java.util.List;

public class GraphModel
{

    private final List<GraphNode> nodes;

    private final List<GraphEdge> edges;
    
    public GraphModel()
    {
        this.nodes = new ArrayList<GraphNode>();
        this.edges = new ArrayList<GraphEdge>();
    }

    public List<GraphNode> getNodes()
    {
        return this.nodes;
    }
    
    public void addNode( GraphNode node )
    {
        this.nodes.add( node );
    }
    
    public List<GraphEdge> getConnections()
    {
        return this.edges;
    }
    
    public void addEdge( GraphEdge edge )
    {
        this.edges.add( edge );
        // Adjacency is one-way: only the source node records the destination. Edges added straight
        // to the list returned by getConnections skip this step.
        edge.getSource().getConnectedTo().add( edge.getDestination() );
    }

}
