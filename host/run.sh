#!/bin/bash
# Starts the Eclipse IDE that `mvn install` assembled in host/target/eclipse, with every Traceino plug-in,
# a fresh workspace and configuration (host/target/run), under Xvfb when there is no display.
# Extra arguments go to Eclipse. JAVA picks the Java 17 runtime (default: java on the PATH).
set -e
H=$(cd "$(dirname "$0")" && pwd); E=$H/target/eclipse; R=$H/target/run
[ -f "$E/configuration/config.ini" ] || { echo "run mvn install first ($E is missing)" >&2; exit 1; }
rm -rf "$R"; mkdir -p "$R/configuration"; cp "$E/configuration/config.ini" "$R/configuration/"
X=(); [ -n "$DISPLAY" ] || X=(xvfb-run -a -s "-screen 0 1280x900x24 -nolisten tcp")
exec "${X[@]}" "${JAVA:-java}" -cp "$(ls "$E"/plugins/*.org.eclipse.osgi-*.jar):$(ls "$H"/target/org.welmevex.traceino.host-*.jar)" \
	org.welmevex.traceino.host.Boot -configuration "$R/configuration" -data "$R/workspace" -consoleLog "$@"
