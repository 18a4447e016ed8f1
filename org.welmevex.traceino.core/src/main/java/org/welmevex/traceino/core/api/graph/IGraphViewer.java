/*
 * Contract for a pluggable viewer that draws a GraphModel into an SWT Composite using a layout
 * code such as LAYOUT_TREE or LAYOUT_RADIAL, and reports failures as LayoutException.
 */
package org.welmevex.traceino.core.api.graph;

import org.eclipse.swt.widgets.Composite;

public interface IGraphViewer
{

    public static final String PROP_NAME = "name";
    
    public static final int LAYOUT_TREE = 1;

    public static final int LAYOUT_RADIAL = 2;

    public void layout( Composite parent )
        throws LayoutException;

    public GraphModel getModel();

    public void setModel( GraphModel model );

    public int getLayout();

    public void setLayout( int layout );
}
