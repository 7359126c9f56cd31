#!/usr/bin/env bash
# The start: builds the app, starts the stand-in server from stubs/server and launches the app
# under Robolectric (AppStart), with the JVM proxy setting that points the code's fixed addresses at
# the stand-in server. The screen it shows is written to target/screen.png (and target/dialog.png).
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PORT:-8080}
mvn -q test-compile
mkdir -p target/server && javac -d target/server stubs/server/*.java
java -cp target/server StandInServer stubs/server/data > target/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for i in $(seq 50); do grep -q ready target/server.log && break; sleep 0.2; done
mvn -q surefire:test -Dtest=AppStart \
    -Dapp.args="-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$port"
