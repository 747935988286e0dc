#!/usr/bin/env bash
# Stand-in TLS material for the backend stand-in (stubs/server/StubServer.java): keytool makes its
# key pair with a self-signed certificate naming the five hosts the app calls, and a trust store
# holding that certificate for the JVM that runs the app. Idempotent; nothing binary is committed.
# Usage: gen-stub-tls.sh [OUT_DIR] [PASSWORD]
set -euo pipefail
OUT="${1:-target/stub}"
PASS="${2:-changeit}"
KEYTOOL="${JAVA_HOME:+$JAVA_HOME/bin/}keytool"
mkdir -p "$OUT"
if [ -s "$OUT/server.p12" ] && [ -s "$OUT/truststore.p12" ]; then
  exit 0
fi
rm -f "$OUT/server.p12" "$OUT/server.crt" "$OUT/truststore.p12"
"$KEYTOOL" -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=api.example" \
  -ext "SAN=dns:api.example,dns:events-api.example,dns:api.festival.example,dns:profile-api.example,dns:server.example,dns:localhost,ip:127.0.0.1" \
  -keystore "$OUT/server.p12" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS" >/dev/null 2>&1
"$KEYTOOL" -exportcert -rfc -alias stub -keystore "$OUT/server.p12" -storepass "$PASS" \
  -file "$OUT/server.crt" >/dev/null 2>&1
"$KEYTOOL" -importcert -noprompt -alias stub -file "$OUT/server.crt" \
  -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass "$PASS" >/dev/null 2>&1
echo "stub TLS material written to $OUT"
