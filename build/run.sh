#!/usr/bin/env bash
# bash build/run.sh test   builds the app and runs its tests under Robolectric
# bash build/run.sh start  starts the app (MainActivity, as the manifest launches it) and saves a
#                          PNG of its screen to target/screen.png
# Both install Debian's aapt and framework resources when missing, and run with the stand-in
# server from stubs/server.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
case "${1:-test}" in
  test) exec bash stubs/server/with-server.sh mvn -B test ;;
  start) exec bash stubs/server/with-server.sh mvn -B -q test -Dtest=StartApp ;;
  *) echo "usage: bash build/run.sh test|start" >&2; exit 2 ;;
esac
