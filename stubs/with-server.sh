#!/usr/bin/env bash
# Runs a command with the stand-in servers up (stubs/server/StubServer.java stands in for the game's SDK
# server, the hot-update server and the anti-addiction check server).
#
#   bash stubs/with-server.sh <command...>      e.g.  bash stubs/with-server.sh mvn -q -o test
#
# Works from the repo root (it changes there itself). Makes, under target/stub/:
#   server.p12  the server's key (keytool, once; alias stub, password changeit, SAN = the three host names)
#   trust.p12   a trust store holding that certificate (PKCS12, password changeit)
#   hosts       "127.0.0.1 sdk.game.example update-server.example sdk.gamehub.example"
#   server.log  the server's output (each request, SMS codes, received logs)
# The pom's surefire argLine passes -Djdk.net.hosts.file=target/stub/hosts and the trust store to the tests.
# The server listens on 127.0.0.1:443 and 127.0.0.1:80 (needs root), is stopped when the command ends,
# and the script exits with the command's status.
set -euo pipefail

cd "$(dirname "$0")/.."
STUB=target/stub
mkdir -p "$STUB"

if [ ! -f "$STUB/server.p12" ]; then
    rm -f "$STUB/trust.p12"
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
        -ext SAN=dns:sdk.game.example,dns:update-server.example,dns:sdk.gamehub.example \
        -keystore "$STUB/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit -noprompt
fi
if [ ! -f "$STUB/trust.p12" ]; then
    keytool -exportcert -rfc -alias stub -keystore "$STUB/server.p12" -storetype PKCS12 -storepass changeit \
        -file "$STUB/server.crt"
    keytool -importcert -noprompt -alias stub -file "$STUB/server.crt" \
        -keystore "$STUB/trust.p12" -storetype PKCS12 -storepass changeit
fi
echo "127.0.0.1 sdk.game.example update-server.example sdk.gamehub.example" > "$STUB/hosts"

if curl -s -o /dev/null --max-time 2 http://127.0.0.1/; then
    echo "with-server.sh: something already answers on 127.0.0.1:80; stop it first" >&2
    exit 1
fi

java stubs/server/StubServer.java "$STUB/server.p12" > "$STUB/server.log" 2>&1 &
SERVER_PID=$!
stop_server() {
    kill "$SERVER_PID" 2>/dev/null || true
    wait "$SERVER_PID" 2>/dev/null || true
}
trap stop_server EXIT
trap 'exit 130' INT
trap 'exit 143' TERM

ready=0
for _ in $(seq 1 60); do
    if ! kill -0 "$SERVER_PID" 2>/dev/null; then
        break
    fi
    if curl -fs -o /dev/null --max-time 2 http://127.0.0.1/stub/reset; then
        ready=1
        break
    fi
    sleep 1
done
if [ "$ready" != 1 ]; then
    echo "with-server.sh: the stand-in server did not answer on 127.0.0.1:80; its log ($STUB/server.log):" >&2
    cat "$STUB/server.log" >&2
    exit 1
fi

set +e
"$@"
status=$?
set -e
exit "$status"
