#!/bin/sh
# Starts the assembled REST admin server in Equinox. JAVA_OPTS may set any setting, e.g.
# JAVA_OPTS=-Dadmin.server.jetty.http.port=9090; the arguments are handed to Equinox.
cd "$(dirname "$0")" || exit 1
exec java $JAVA_OPTS -jar plugins/org.eclipse.osgi.jar -configuration configuration -data workspace -consoleLog "$@"
