/*
 * Walks the running framework's osgi.bundles list and keeps the jars whose file name contains
 * traceino. It finds each installed bundle by the last segment of its location, starts it, and
 * gathers every failure, so that one AssertionError reports all problems together.
 */
package org.welmevex.traceino.host;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/** Every Traceino plug-in of the configuration is installed, resolves and starts. */
public class BundleChecks {

	public void checkEveryTraceinoBundleIsActive() throws Exception {
		BundleContext context = FrameworkUtil.getBundle(BundleChecks.class).getBundleContext();
		List<String> problems = new ArrayList<String>();
		List<String> active = new ArrayList<String>();
		for (String entry : context.getProperty("osgi.bundles").split(",")) {
			// Strips the start-level suffix: lib/core-traceino.jar@4:start becomes
			// lib/core-traceino.jar, and then the name core-traceino.jar.
			String jar = entry.replaceFirst("@.*$", "");
			// locations of jars beside the framework's are relative to its folder
			String name = jar.substring(jar.lastIndexOf('/') + 1);
			if (!name.contains("traceino")) {
				continue;
			}
			Bundle bundle = null;
			for (Bundle b : context.getBundles()) {
				if (b.getLocation().replaceFirst(".*[/:]", "").equals(name)) {
					bundle = b;
				}
			}
			if (bundle == null) {
				problems.add("not installed: " + jar);
				continue;
			}
			try {
				bundle.start();
			} catch (Exception e) {
				problems.add(bundle.getSymbolicName() + ": " + e.getMessage());
				continue;
			}
			if (bundle.getState() != Bundle.ACTIVE) {
				problems.add(bundle.getSymbolicName() + " is in state " + bundle.getState());
			} else {
				active.add(bundle.getSymbolicName());
			}
		}
		System.out.println("[checks] active: " + active);
		if (!problems.isEmpty()) {
			throw new AssertionError(problems);
		}
	}
}
