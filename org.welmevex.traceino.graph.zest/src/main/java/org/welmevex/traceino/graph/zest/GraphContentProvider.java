/*
 * Gives Zest the graph's nodes through the inherited array handling of the viewer input, and the
 * edges between two nodes from the model set by setGraphModel, which must happen before
 * relationships are asked for.
 */
package org.welmevex.traceino.graph.zest;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.zest.core.viewers.IGraphEntityRelationshipContentProvider;
import org.welmevex.traceino.core.api.graph.GraphEdge;
import org.welmevex.traceino.core.api.graph.GraphModel;

public class GraphContentProvider extends ArrayContentProvider implements IGraphEntityRelationshipContentProvider {

	private GraphModel graphModel;
	
	public Object[] getRelationships(Object source, Object dest) {
		List<GraphEdge> connectionsReturn = new ArrayList<GraphEdge>();
		List<GraphEdge> connections = graphModel.getConnections();
		
		for ( GraphEdge connection : connections ) {
			// Matching uses object identity and direction, so only edges from exactly this source
			// object to exactly this destination object are returned.
			if ( source == connection.getSource() &&
					dest == connection.getDestination() )
				connectionsReturn.add( connection );
		}
		
		return connectionsReturn.toArray(new GraphEdge[connectionsReturn.size()]);
	}

	public void setGraphModel(GraphModel graphModel) {
		this.graphModel = graphModel;
		
	}
}
