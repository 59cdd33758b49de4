#!/usr/bin/env bash
# Starts the stand-in dedicated server or client with the mod, the way the game would:
#   ./start.sh server    or    ./start.sh client
# Builds first when the sources are newer than the last build. The game runs in run/ (its config in
# run/config/aslm.json) and takes console lines on standard input.
set -eu
cd "$(dirname "$0")"
case "${1:-server}" in
  server) side=server main=net.minecraft.server.Main ;;
  client) side=client main=net.minecraft.client.main.Main ;;
  *) echo "usage: ./start.sh server|client" >&2; exit 2 ;;
esac
agent=target/aslm-1.0.0-loader.jar
if [ ! -f "$agent" ] || [ -n "$(find pom.xml src/main stubs -newer "$agent" -print -quit)" ]; then
  mvn -q -B process-classes >&2
  touch "$agent"
fi
mkdir -p run
cd run
exec java "-javaagent:../$agent=$side" -cp "../target/classes:$(cat ../target/classpath.txt)" "$main"
