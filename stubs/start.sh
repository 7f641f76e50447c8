#!/usr/bin/env bash
# Stand-in for the news site and update server, for local runs and tests.
# Usage: stubs/start.sh [DATAFILE]   (default: stubs/sample-data.json)
# (Re)starts stubs/server.py on https://127.0.0.1:443 for www.zaochenbao.com and updates.example.
# JVM flags: -Djdk.net.hosts.file=stubs/.state/hosts -Djavax.net.ssl.trustStore=stubs/.state/truststore.jks
#            -Djavax.net.ssl.trustStorePassword=changeit
set -euo pipefail

DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
DATA="${1:-$DIR/sample-data.json}"
[ -f "$DATA" ] || { echo "start.sh: no data file: $DATA" >&2; exit 1; }
DATA="$(cd "$(dirname "$DATA")" && pwd)/$(basename "$DATA")"
STATE="$DIR/.state"
mkdir -p "$STATE"

if [ ! -f "$STATE/cert.pem" ] || [ ! -f "$STATE/key.pem" ]; then
  rm -f "$STATE/truststore.jks"
  openssl req -x509 -newkey rsa:2048 -nodes -days 730 -subj "/CN=www.zaochenbao.com" \
    -addext "subjectAltName=DNS:www.zaochenbao.com,DNS:updates.example" \
    -keyout "$STATE/key.pem" -out "$STATE/cert.pem" 2>/dev/null
fi
if [ ! -f "$STATE/truststore.jks" ]; then
  keytool -importcert -noprompt -alias stubs -file "$STATE/cert.pem" \
    -keystore "$STATE/truststore.jks" -storetype JKS -storepass changeit >/dev/null 2>&1
fi
echo "127.0.0.1 www.zaochenbao.com updates.example" > "$STATE/hosts"

# Stop the server a previous run started.
if [ -f "$STATE/server.pid" ]; then
  PID="$(cat "$STATE/server.pid")"
  if [ -n "$PID" ] && kill -0 "$PID" 2>/dev/null; then
    kill "$PID" 2>/dev/null || true
    for _ in $(seq 50); do kill -0 "$PID" 2>/dev/null || break; sleep 0.1; done
    kill -9 "$PID" 2>/dev/null || true
  fi
  rm -f "$STATE/server.pid"
fi
port_busy() { (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; }
for _ in $(seq 50); do port_busy || break; sleep 0.1; done
if port_busy; then echo "start.sh: port 443 is still in use by another process" >&2; exit 1; fi

setsid nohup python3 "$DIR/server.py" "$DATA" "$STATE/cert.pem" "$STATE/key.pem" \
  </dev/null >"$STATE/server.log" 2>&1 &
echo $! > "$STATE/server.pid"

for _ in $(seq 60); do
  kill -0 "$(cat "$STATE/server.pid")" 2>/dev/null || break
  if curl -s -o /dev/null --max-time 2 --cacert "$STATE/cert.pem" --resolve www.zaochenbao.com:443:127.0.0.1 \
       https://www.zaochenbao.com/; then
    echo "stub server up on https://127.0.0.1:443 (pid $(cat "$STATE/server.pid"), data $DATA)"
    exit 0
  fi
  sleep 0.25
done
echo "start.sh: stub server did not come up; log follows:" >&2
cat "$STATE/server.log" >&2
exit 1
