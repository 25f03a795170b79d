#!/usr/bin/env bash
# Runs a command while the stand-in web server (StubServer.java) serves the app's four HTTPS hosts
# on 127.0.0.1:443, then stops the server and exits with the command's status.
#
#   bash stubs/server/with-server.sh <command...>      e.g.  bash stubs/server/with-server.sh mvn test
#
# Files, all in <repo root>/.stub-server/ (git-ignored; the pom points the test JVM at them):
#   keystore.p12  key and self-signed certificate for the four host names, made for each run; also
#                 the test JVM's trust store
#   hosts         jdk.net.hosts.file for the test JVM: the four host names -> 127.0.0.1
#   server.log    the server's log of this run (one line per request)
set -u
cd "$(dirname "$0")/../.." || exit 1

dir=.stub-server
keystore=$dir/keystore.p12
pass=changeit
port=443
hosts="www.baitclock.example www.app.example api.example www.app-server.example"

say() { echo "with-server: $*" >&2; }
port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; }

if [ $# -eq 0 ]; then
    say "usage: bash stubs/server/with-server.sh <command...>"
    exit 2
fi
mkdir -p "$dir" || exit 1
if port_open; then
    say "something else already listens on 127.0.0.1:$port; stop it first"
    exit 1
fi

rm -f "$keystore"
san=$(printf 'dns:%s,' $hosts)
keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 30 \
    -dname CN=www.baitclock.example -ext "SAN=${san%,}" -storetype PKCS12 \
    -keystore "$keystore" -storepass "$pass" -keypass "$pass" >"$dir/keytool.log" 2>&1 \
    || { say "keytool failed:"; cat "$dir/keytool.log" >&2; exit 1; }

# With jdk.net.hosts.file set, this file is the test JVM's only source of host names.
printf '127.0.0.1 localhost\n127.0.0.1 %s\n' "$hosts" >"$dir/hosts" || exit 1

java stubs/server/StubServer.java "$keystore" "$pass" stubs/server "$port" \
    </dev/null >"$dir/server.log" 2>&1 &
server=$!
trap 'kill "$server" 2>/dev/null && wait "$server" 2>/dev/null' EXIT

for _ in $(seq 120); do
    port_open && break
    kill -0 "$server" 2>/dev/null || { say "the server stopped while starting:"; cat "$dir/server.log" >&2; exit 1; }
    sleep 0.5
done
port_open || { say "the server did not answer on 127.0.0.1:$port within 60 s"; exit 1; }
say "server up (pid $server, log $dir/server.log)"

"$@"
