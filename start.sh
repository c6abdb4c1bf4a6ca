#!/bin/sh
# Starts the app under Robolectric (the Android host here) and reads commands from the file
# named as the first argument, or else from standard input. JAVA_OPTS passes JVM settings,
# for example the HTTP proxy that points the template address at the stub server.
set -e
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >&2
exec java $JAVA_OPTS -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt):target/monitor/classes.jar" \
  com.samsung.etabauthor.application.host.AppHost "$@"
