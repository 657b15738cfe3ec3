#!/usr/bin/env bash
# Stand-in for the web servers' real certificates: makes OUTDIR/stubs.p12, a self-signed RSA key
# and certificate naming every host in stubs/hosts (WebStandIn's HTTPS key), and OUTDIR/stubs-trust.p12,
# the trust store holding that certificate (-Djavax.net.ssl.trustStore), PKCS12, password changeit;
# OUTDIR/stubs.crt is the certificate in PEM (e.g. for curl --cacert).
# Does nothing when OUTDIR/stubs.p12 exists.
set -euo pipefail
out="${1:?usage: keystore.sh OUTDIR}"
[ -f "$out/stubs.p12" ] && exit 0
mkdir -p "$out"
san=$(sed 's/#.*//' "$(dirname "$0")/hosts" | awk '{ for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }')
rm -f "$out/stubs-trust.p12" "$out/stubs.crt"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in" \
    -ext "SAN=$san,ip:127.0.0.1" -keystore "$out/stubs.p12.tmp" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias standin -keystore "$out/stubs.p12.tmp" -storepass changeit -file "$out/stubs.crt"
keytool -importcert -noprompt -alias standin -file "$out/stubs.crt" -keystore "$out/stubs-trust.p12" \
    -storetype PKCS12 -storepass changeit > /dev/null
mv "$out/stubs.p12.tmp" "$out/stubs.p12"
