#!/usr/bin/env bash
# The start: builds the app and runs it in the Robolectric host (stubs/host/stubs/host/Host.java),
# reading the host's part from standard input. "unity" launches Unity's main activity instead of
# the test screen, and an activity class of the manifest launches that activity.
set -e
cd "$(dirname "$0")/../.."
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt):target/monitor/classes.jar" stubs.host.Host "$@"
