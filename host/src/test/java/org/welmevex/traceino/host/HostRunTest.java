/*
 * Deletes and recreates target/check-run, then writes a copy of the IDE's config.ini with the
 * check bundle appended to osgi.bundles. It launches a separate JVM with Boot as its main class,
 * prefixed by xvfb-run when there is no DISPLAY. It waits up to six minutes and then reads
 * results.txt, which the launched IDE is asked to write through the traceino.checks property. The
 * assertions run in order: the process ended by itself, the report has a PASS and ends with a DONE
 * line, the report has no FAIL, and the exit code is 0.
 */
package org.welmevex.traceino.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Starts the assembled Eclipse IDE once, with the check plug-in added to its configuration and a fresh
 * workspace under target/check-run; the plug-in runs the checks in the workbench, writes the results
 * and closes it. Fails on any failed check, a missing result or a non-zero exit.
 */
public class HostRunTest {

	@Test
	public void checksPassInTheWorkbench() throws Exception {
		Path eclipse = Paths.get(System.getProperty("traceino.eclipse", "target/eclipse"));
		// The traceino.checkBundle property has no default; if it is unset, new File(null) throws
		// a NullPointerException.
		String checkBundle = new File(System.getProperty("traceino.checkBundle")).getAbsolutePath();
		Path run = Paths.get("target/check-run").toAbsolutePath();
		if (Files.exists(run)) {
			try (Stream<Path> files = Files.walk(run)) {
				// Reverse order visits children before their parent directories, so each directory
				// is already empty when it is deleted.
				files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
		Files.createDirectories(run.resolve("configuration"));
		String config = new String(Files.readAllBytes(eclipse.resolve("configuration/config.ini")), "UTF-8");
		// (?m) lets ^ and $ match at line ends, and $0 keeps the whole matched line; for example
		// "osgi.bundles=a,b" becomes "osgi.bundles=a,b,reference:file:/x/check.jar". Only the
		// first such line is changed.
		Files.write(run.resolve("configuration/config.ini"),
			config.replaceFirst("(?m)^osgi\\.bundles=.*$", "$0,reference:file:" + checkBundle.replace("\\", "/")).getBytes("UTF-8"));
		Path results = run.resolve("results.txt");

		List<String> cmd = new ArrayList<String>();
		if (System.getenv("DISPLAY") == null) {
			cmd.addAll(Arrays.asList("xvfb-run", "-a", "-s", "-screen 0 1280x900x24 -nolisten tcp"));
		}
		String osgi;
		try (Stream<Path> jars = Files.list(eclipse.resolve("plugins"))) {
			// The first plugins entry whose name contains ".org.eclipse.osgi-" is used; get()
			// throws NoSuchElementException if there is none.
			osgi = jars.filter(j -> j.getFileName().toString().contains(".org.eclipse.osgi-")).findFirst().get().toString();
		}
		cmd.addAll(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
			"-Dtraceino.checks=" + results, "-Dtraceino.repository.dir=" + run.resolve("repository"),
			"-cp", osgi + File.pathSeparator + checkBundle, Boot.class.getName(),
			"-configuration", run.resolve("configuration").toString(), "-data", run.resolve("workspace").toString(), "-consoleLog"));
		// Standard output and standard error are merged into console.log, which every failure
		// message points to.
		Process ide = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(run.resolve("console.log").toFile()).start();
		boolean ended = ide.waitFor(6, TimeUnit.MINUTES);
		if (!ended) {
			ide.destroyForcibly();
		}
		// A missing results file gives an empty report, which then fails the check on the next
		// assertion.
		String report = Files.exists(results) ? new String(Files.readAllBytes(results), "UTF-8") : "";
		System.out.println(report);
		assertTrue("the IDE did not end by itself (see " + run.resolve("console.log") + ")", ended);
		assertTrue("no check results (see " + run.resolve("console.log") + ")", report.contains("PASS") && report.endsWith("DONE\n"));
		assertFalse(report, report.contains("FAIL"));
		assertEquals("IDE exit code", 0, ide.exitValue());
	}
}
