#!/usr/bin/env bash
# The start: builds the app, then runs it on the host program in stubs/host (the backend stand-in, the app's
# LoadingActivity under Robolectric, a stand-in lock for each seeded device). Commands come one a line from
# the file given, or from standard input; the screen is printed after each (see stubs/host/stub/host/Host.java).
set -e
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
exec java -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" stub.host.Host "$@"
