#!/bin/sh
# Starts the app under Robolectric (the Android host here) and reads commands from the file
# named as the first argument, or else from standard input. JAVA_OPTS passes JVM settings,
# for example the HTTP proxy that points the template address at the stub server.
set -e
cd "$(dirname "$0")"
dir=$(pwd)
# Maven gets no standard input, so that the commands piped in are left for the app.
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >&2 </dev/null
# Android starts an app's process in /; the paths that a user gives stay relative to this folder.
cd /
exec java $JAVA_OPTS -Dapphost.dir="$dir" -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
  -cp "$dir/target/test-classes:$dir/target/classes:$(cat "$dir/target/classpath.txt"):$dir/target/monitor/classes.jar" \
  com.samsung.etabauthor.application.host.AppHost "$@"
