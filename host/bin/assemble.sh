#!/bin/bash
# usage: assemble.sh ECLIPSE_DIR   (run by the host pom at package time, after Maven copied the jars to ECLIPSE_DIR/plugins)
# Merges the plain jars that bundles require by name into bundles of that name (moving the plain jars to
# ECLIPSE_DIR/plain), then writes ECLIPSE_DIR/configuration/config.ini listing every bundle jar.
set -e
E=$(cd "$1" && pwd); P=$E/plugins; mkdir -p "$E/plain" "$E/configuration"

# wrap NAME JAR...: one bundle NAME (version from the first jar's name) exporting every package of the jars
wrap() {
	local name=$1; shift
	[ -e "$1" ] || return 0                       # already wrapped
	local v=$(basename "$1" .jar | sed 's/.*-\([0-9][0-9.]*\)$/\1/') w=$(mktemp -d)
	mkdir "$w/x"
	for j in "$@"; do (cd "$w/x" && unzip -oq "$j" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/versions/*' || [ $? = 11 ]); done
	local pk=$(cd "$w/x" && find . -name '*.class' | sed 's|^\./||; s|/[^/]*$||' | sort -u | tr / . |
		awk -v v="$v" '{ print $0 ";version=\"" ($0 ~ /^org\.w3c\.css\.sac/ ? "1.3.0" : v) "\"" }' | paste -sd, | sed 's/,/,\n /g')
	printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: %s\nBundle-Version: %s\nBundle-Name: %s (wrapped from Maven Central jars)\nExport-Package: %s\nDynamicImport-Package: *\n' \
		"$name" "$v" "$name" "$pk" > "$w/MANIFEST.MF"
	jar cfm "$P/${name}_$v.jar" "$w/MANIFEST.MF" -C "$w/x" .
	mv "$@" "$E/plain/"; rm -rf "$w"
}
# org.eclipse.e4.ui.css.core requires org.apache.batik.css; the EVL plug-in requires org.eclipse.epsilon
wrap org.apache.batik.css $P/*.batik-*.jar $P/*.xml-apis-ext-*.jar $P/*.xmlgraphics-commons-*.jar
wrap org.eclipse.epsilon $P/*.epsilon-*.jar

bundles=()
for j in "$P"/*.jar; do
	bsn=$(unzip -p "$j" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p')
	case "$bsn" in
		''|org.eclipse.osgi) continue ;;          # not a bundle; the framework itself
		org.eclipse.equinox.common|org.apache.felix.scr|org.eclipse.equinox.event|org.apache.aries.spifly.dynamic.bundle) s="@2:start" ;;
		org.eclipse.core.runtime) s="@start" ;;
		*) s="" ;;
	esac
	bundles+=("reference:file:$j$s")
done
{
	echo "osgi.bundles=$(IFS=,; echo "${bundles[*]}")"
	echo "osgi.bundles.defaultStartLevel=4"
	echo "osgi.framework.activeThreadType=normal"
	echo "eclipse.application=org.eclipse.ui.ide.workbench"
	echo "eclipse.ignoreApp=false"
	echo "osgi.noShutdown=false"
} > "$E/configuration/config.ini"
echo "[assemble] ${#bundles[@]} bundles -> $E/configuration/config.ini"
