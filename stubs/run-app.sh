#!/bin/sh
# Starts the app under Robolectric the way a phone does, inside the stand-in of the phone's Wi-Fi
# link: builds the stand-ins (stubs/build.sh) and runs com.sec.android.tmserver.run.TmsRun in the
# network namespace (stubs/in-netns.sh). The device then serves on
# http://10.77.0.2:4004/description.xml for SECONDS (default 60), reachable from this machine
# through 10.77.0.1. Needs root (ip netns).   Usage: stubs/run-app.sh [SECONDS]
set -e
cd "$(dirname "$0")/.."
sh stubs/build.sh
# Resolve and compile outside the namespace, which has no route off this machine.
mvn -B -q test-compile
exec sh stubs/in-netns.sh mvn -B -o surefire:test -Dtest=TmsRun -Dsurefire.failIfNoSpecifiedTests=false \
    -Dtms.serveSeconds="${1:-60}"
