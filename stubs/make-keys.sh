#!/usr/bin/env bash
# Stand-in support: makes the self-signed certificate of the remote-config server stand-in
# (config.remote.example, oss.remote.example) and a trust store that holds it. Usage: make-keys.sh DIR
set -e
dir=$1
[ -f "$dir/trust.jks" ] && exit 0
mkdir -p "$dir"
keytool -genkeypair -keystore "$dir/server.jks" -storepass changeit -keypass changeit -alias stub \
  -keyalg RSA -keysize 2048 -validity 3650 -dname CN=config.remote.example \
  -ext SAN=dns:config.remote.example,dns:oss.remote.example
keytool -exportcert -keystore "$dir/server.jks" -storepass changeit -alias stub -file "$dir/stub.cer"
keytool -importcert -noprompt -keystore "$dir/trust.jks" -storepass changeit -alias stub -file "$dir/stub.cer"
