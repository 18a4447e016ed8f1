package org.welmevex.traceino.host;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

/**
 * Drives the host-run checks once the workbench is up, when the IDE is started with
 * -Dtraceino.checks=RESULTS_FILE: runs every check on the UI thread, writes one line per check
 * ("PASS name" or "FAIL name: reason") and a last line "DONE" to the file, then closes the
 * workbench. A watchdog ends the JVM with exit code 3 if that has not happened in time.
 */
public class CheckRunner implements IStartup {

	/**
	 * The check classes, one per job group (one line each). Every public no-argument method whose name
	 * starts with "check" is one check, run on the UI thread on a fresh instance; it fails by throwing.
	 */
	static final Class<?>[] CHECKS = {
		BundleChecks.class,
		EvaluatorChecks.class,
		GraphChecks.class,
		ModelToolChecks.class,
		RepositoryChecks.class,
		TransformToTcoreChecks.class,
		TraceApplicationChecks.class,
	};

	private static final long WATCHDOG_MILLIS = 300_000;

	@Override
	public void earlyStartup() {
		String resultsFile = System.getProperty("traceino.checks");
		if (resultsFile == null) {
			return;
		}
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(WATCHDOG_MILLIS);
			} catch (InterruptedException e) {
				return;
			}
			System.err.println("[checks] watchdog: the run did not end in time");
			Runtime.getRuntime().halt(3);
		}, "traceino-checks-watchdog");
		watchdog.setDaemon(true);
		watchdog.start();
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			List<String> lines = runAll();
			lines.add("DONE");
			try {
				Files.write(Paths.get(resultsFile), lines, StandardCharsets.UTF_8);
			} catch (Exception e) {
				e.printStackTrace();
			}
			lines.forEach(l -> System.out.println("[checks] " + l));
			PlatformUI.getWorkbench().close();
		});
	}

	/** Fails the running check with the message unless the condition holds. */
	static void check(boolean condition, String message) {
		if (!condition) {
			throw new AssertionError(message);
		}
	}

	static List<String> runAll() {
		List<String> lines = new ArrayList<String>();
		for (Class<?> c : CHECKS) {
			Method[] methods = c.getMethods();
			Arrays.sort(methods, Comparator.comparing(Method::getName));
			for (Method m : methods) {
				if (!m.getName().startsWith("check") || m.getParameterCount() != 0) {
					continue;
				}
				String name = c.getSimpleName() + "." + m.getName();
				try {
					m.invoke(c.getDeclaredConstructor().newInstance());
					lines.add("PASS " + name);
				} catch (Throwable t) {
					Throwable cause = t instanceof InvocationTargetException ? t.getCause() : t;
					StringWriter trace = new StringWriter();
					cause.printStackTrace(new PrintWriter(trace));
					System.err.println("[checks] " + name + ": " + trace);
					lines.add("FAIL " + name + ": " + cause);
				}
			}
		}
		return lines;
	}
}
