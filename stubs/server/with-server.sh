#!/usr/bin/env bash
# Runs a command while the stand-in web server (StubServer.java) serves the app's four HTTPS hosts
# on 127.0.0.1:443, then stops the server and exits with the command's status.
#
#   bash stubs/server/with-server.sh <command...>      e.g.  bash stubs/server/with-server.sh mvn test
#
# Files, all in <repo root>/.stub-server/ (git-ignored; the pom points the test JVM at them):
#   keystore.p12  key and self-signed certificate for the four host names (made when missing or
#                 older than 20 days; valid 30 days); also the test JVM's trust store
#   hosts         jdk.net.hosts.file for the test JVM: the four host names -> 127.0.0.1
#   server.log    the server's log of this run (one line per request)
#   server.pid    pid of the running server, so a server left by a killed run can be stopped
#   lock          held while a run is active; a second run waits for the first to finish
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

# One run at a time: the port and the files are shared. fd 9 is closed for the server and the
# command, so a process they leave behind cannot keep the lock.
exec 9>"$dir/lock"
if ! flock -n 9; then
    say "another with-server.sh run is active; waiting for it (up to 30 min)"
    flock -w 1800 9 || { say "gave up waiting for the other run"; exit 1; }
fi

# A server whose pid is recorded here was left by a run that could not clean up (it was killed).
if [ -f "$dir/server.pid" ]; then
    old=$(cat "$dir/server.pid")
    if [ -n "$old" ] && kill -0 "$old" 2>/dev/null && grep -q StubServer "/proc/$old/cmdline" 2>/dev/null; then
        say "stopping the server left by an earlier run (pid $old)"
        kill "$old"
        for _ in $(seq 50); do kill -0 "$old" 2>/dev/null || break; sleep 0.2; done
        kill -0 "$old" 2>/dev/null && { kill -9 "$old"; sleep 0.5; }
    fi
    rm -f "$dir/server.pid"
fi
if port_open; then
    say "something else already listens on 127.0.0.1:$port; stop it first:"
    ss -ltnp "sport = :$port" >&2 2>/dev/null
    exit 1
fi

# Key and certificate: remade when missing or older than 20 days (the certificate is valid 30).
if [ ! -s "$keystore" ] || [ -n "$(find "$keystore" -mtime +20 2>/dev/null)" ]; then
    rm -f "$keystore"
    san=$(printf 'dns:%s,' $hosts)
    if ! keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 30 \
            -dname CN=www.baitclock.example -ext "SAN=${san%,}" -storetype PKCS12 \
            -keystore "$keystore" -storepass "$pass" -keypass "$pass" >"$dir/keytool.log" 2>&1; then
        say "keytool failed:"
        cat "$dir/keytool.log" >&2
        exit 1
    fi
fi

# With jdk.net.hosts.file set, this file is the test JVM's only source of host names.
printf '127.0.0.1 localhost\n127.0.0.1 %s\n' "$hosts" >"$dir/hosts" || exit 1

java stubs/server/StubServer.java "$keystore" "$pass" stubs/server "$port" \
    </dev/null >"$dir/server.log" 2>&1 9>&- &
server=$!
echo "$server" >"$dir/server.pid"

stop_server() {
    kill "$server" 2>/dev/null && wait "$server" 2>/dev/null
    rm -f "$dir/server.pid"
}
trap stop_server EXIT
trap 'exit 129' HUP
trap 'exit 130' INT
trap 'exit 143' TERM

for i in $(seq 120); do
    port_open && break
    if ! kill -0 "$server" 2>/dev/null; then
        say "the server stopped while starting; $dir/server.log says:"
        cat "$dir/server.log" >&2
        exit 1
    fi
    if [ "$i" -eq 120 ]; then
        say "the server did not answer on 127.0.0.1:$port within 60 s; $dir/server.log says:"
        cat "$dir/server.log" >&2
        exit 1
    fi
    sleep 0.5
done
say "server up (pid $server, log $dir/server.log)"

"$@" 9>&-
exit $?
