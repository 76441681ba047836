#!/bin/sh
# Makes the keys into target/ when they are missing, then starts Jetty: HTTP on 8080, HTTPS on 8443.
set -e
cd "$(dirname "$0")"
mkdir -p target
if [ ! -f target/server.p12 ]
then
	keytool -genkeypair -keyalg RSA -alias server -dname CN=localhost -keystore target/server.p12 -storepass changeit
	keytool -genkeypair -keyalg RSA -alias client -dname "CN=Bob, O=Example" -keystore target/client.p12 -storepass changeit
	keytool -exportcert -alias client -keystore target/client.p12 -storepass changeit -file target/client.crt
	keytool -importcert -noprompt -alias client -file target/client.crt -keystore target/server.p12 -storepass changeit
	openssl pkcs12 -nodes -in target/client.p12 -passin pass:changeit -out target/client.pem
fi
exec mvn jetty:run
