#!/usr/bin/env bash
# Starts the game server stand-in, then the game in MicroEmulator's 240x320 full-screen device; the
# stand-in stops when the emulator closes. PORT and PHONE_ID may be set, e.g. PHONE_ID=99999999.
set -eu
cd "$(dirname "$0")"
PORT=${PORT:-8642}
PHONE_ID=${PHONE_ID:-12345678}
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
java -cp "$CP" GameServer "$PORT" "$PHONE_ID" &
SERVER=$!
trap 'kill $SERVER' EXIT
java -Dfile.encoding=UTF-8 -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$CP" \
	org.microemu.app.Main --appclassloader system --resizableDevice 240 320 AxeFighting
