#!/usr/bin/env bash
# Starts the stand-in TV server (stubs/) and then the MIDlet in MicroEmulator from run/tvclient.jad
# on a 240x320 screen, under Xvfb when there is no display. Build first: mvn -q package -DskipTests
# Settings (environment): TVSERVER_PORT (8080, must match URI-Init in the JAD), STUBS_RECORD (the
# file where the stand-in server and devices record what reached them), JAD (another JAD file).
set -eu
cd "$(dirname "$0")/.."
CP="run:$(cat tvclient/target/run.classpath)"
RECORD="${STUBS_RECORD:-$PWD/run/record.txt}"
JAD="${JAD:-run/tvclient.jad}"
# The phone's c:/other/ folder, where FILE logging and screenshots go, under MicroEmulator's file
# system root.
mkdir -p "$HOME/.microemulator/filesystem/c:/other"
java -Dstubs.record="$RECORD" -Dtvserver.port="${TVSERVER_PORT:-8080}" -cp "$CP" stubs.server.TvServer &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
for i in $(seq 50); do grep -q LISTEN "$RECORD" 2>/dev/null && break; sleep 0.2; done
EMU=(java -Dsun.reflect.inflationThreshold=2147483647 -Dstubs.record="$RECORD" ${JAVA_OPTS:-} -cp "$CP"
     org.microemu.app.Main --device device/tvclient.xml --rms file
     --appclasspath tvclient/target/tvclient.jar --propertiesjad "$JAD" se.melterel.tvclient.RichMediaMIDlet)
if [ -z "${DISPLAY:-}" ]; then xvfb-run -a -s "-screen 0 800x600x24" "${EMU[@]}"; else "${EMU[@]}"; fi
