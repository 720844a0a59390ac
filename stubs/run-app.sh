#!/bin/bash
# Starts the app on Robolectric with the server stand-in (see stubs/drive/drive/Drive.java); reads
# driver commands from standard input. Run from anywhere: bash stubs/run-app.sh
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile < /dev/null
mvn -q -B exec:exec -Dexec.executable=echo -Dexec.args='-n %classpath' -Dexec.classpathScope=test -Dexec.outputFile=target/cp.txt < /dev/null
exec java -cp "$(cat target/cp.txt)" -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED drive.Drive
