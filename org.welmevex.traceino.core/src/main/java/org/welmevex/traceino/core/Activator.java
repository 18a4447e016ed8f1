package org.welmevex.traceino.core;

import org.welmevex.traceino.core.api.editor.ToolAdapterFactory;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    // The plug-in ID
    public static final String PLUGIN_ID = "org.welmevex.traceino.core";

    // The path to icons
    public static final String ICONS_PACKAGE = "/org/welmevex/traceino/core/icons";

    // The shared instance
    private static Activator plugin;

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(BundleContext context) throws Exception {
        // The shared instance is set before the factory is touched, so code run while reading the
        // extension point already sees getDefault() as non-null.
        plugin = this;
        // instantiates the factory so that the extension point is read
        ToolAdapterFactory.getInstance().getInstalledModelEditors();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // After stop, getDefault() returns null until the bundle starts again.
        plugin = null;
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static Activator getDefault() {
        return plugin;
    }
}
