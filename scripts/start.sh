#!/usr/bin/env bash
# Starts the app: the backend stand-in as its own process, then the manifest's launcher activity
# under Robolectric (the host), which prints the first screen's texts and writes target/start.png.
set -e
cd "$(dirname "$0")/.."
mvn -B -ntp -q test-compile
java -Dbackend.keystore=target/stub.jks -cp target/classes backend.Backend &
trap 'kill $!' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; do sleep 0.2; done
mvn -B -ntp -q surefire:test -Dtest=host.StartApp -Dsurefire.failIfNoSpecifiedTests=false
