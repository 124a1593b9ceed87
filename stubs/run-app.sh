#!/bin/sh
# Starts the app under Robolectric the way a phone does, on the stand-in of the phone's Wi-Fi
# link: builds the stand-ins (stubs/build.sh) and runs com.sec.android.tmserver.run.TmsRun in a
# test JVM inside the network namespace (stubs/netns-jvm/bin/java -> stubs/in-netns.sh). The device
# then serves on http://10.77.0.2:4004/description.xml for SECONDS (default 60), reachable from
# this machine through 10.77.0.1. Needs root (ip netns).   Usage: stubs/run-app.sh [SECONDS]
set -e
cd "$(dirname "$0")/.."
sh stubs/build.sh
exec mvn -B test -Dtest=TmsRun -Dsurefire.failIfNoSpecifiedTests=false -Dtms.serveSeconds="${1:-60}" \
    -Djvm="$PWD/stubs/netns-jvm/bin/java"
