#!/usr/bin/env bash
# TLS front for the service (J14): stunnel4 (Debian) with a self-signed certificate for
# 127.0.0.1, on https://127.0.0.1:<accept-port> before http://127.0.0.1:<service-port>.
#   tls-front.sh <accept-port> <service-port> <dir>
# Writes <dir>/cert.pem, key.pem, the clients' trust store <dir>/truststore.jks (password
# changeit) and <dir>/stunnel.conf, then runs stunnel in the foreground.
set -euo pipefail
accept=$1 service=$2 dir=$3
mkdir -p "$dir"
if [ ! -f "$dir/truststore.jks" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj /CN=127.0.0.1 \
    -addext subjectAltName=IP:127.0.0.1 -keyout "$dir/key.pem" -out "$dir/cert.pem" 2>/dev/null
  keytool -importcert -noprompt -alias eoms-input -file "$dir/cert.pem" \
    -keystore "$dir/truststore.jks" -storepass changeit >/dev/null
fi
cat > "$dir/stunnel.conf" <<CONF
foreground = yes
pid =
[eoms-input]
accept = 127.0.0.1:$accept
connect = 127.0.0.1:$service
cert = $dir/cert.pem
key = $dir/key.pem
CONF
exec stunnel "$dir/stunnel.conf"
