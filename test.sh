#!/usr/bin/env bash
# Builds the app and runs all its tests under Robolectric (with -Dtest=AppStart: the start), with
# the school server stand-in (stubs/server on 127.0.0.1:18080, data from a temp copy of
# stubs/server/data, its path in SCHOOL_DATA) and Debian's mosquitto on 127.0.0.1:1883 running; both are stopped at the end.
set -euo pipefail
cd "$(dirname "$0")"
for port in 18080 1883; do
    if (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; then
        echo "port $port is already taken" >&2
        exit 1
    fi
done
export SCHOOL_DATA=$(mktemp -d)
cp -r stubs/server/data/. "$SCHOOL_DATA"
java stubs/server/SchoolServer.java 18080 "$SCHOOL_DATA" &
server=$!
mosquitto -p 1883 &
broker=$!
trap 'kill $server $broker 2>/dev/null; rm -rf "$SCHOOL_DATA"' EXIT
for i in $(seq 60); do
    (exec 3<>/dev/tcp/127.0.0.1/18080) 2>/dev/null && break
    sleep 1
done
mvn -B test "$@"
