#!/usr/bin/env bash
# Starts the app as its host would: builds it, starts the backend stand-in on 127.0.0.1:$PORT
# (unless something already answers there) and launches the launcher activity under Robolectric.
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8080}
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test < /dev/null
if ! (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; then
    java stubs/backend/Backend.java "$PORT" &
    trap 'kill $!' EXIT
    until (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; do sleep 0.5; done
fi
java -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
    -Drobolectric.usePreinstrumentedJars=false -Dedugpt.baseUrl="http://127.0.0.1:$PORT" host.Host
