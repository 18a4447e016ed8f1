package org.welmevex.traceino.traceapplication.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The activator class controls the plug-in life cycle.
 */
public class Activator extends AbstractUIPlugin {

  public static final String PLUGIN_ID = "org.welmevex.traceino.traceapplication.ui";

  /**
   * Returns an image descriptor for the image file at the given plug-in relative path.
   */
  public static ImageDescriptor getImageDescriptor(String path) {
    return imageDescriptorFromPlugin(PLUGIN_ID, path);
  }
}
