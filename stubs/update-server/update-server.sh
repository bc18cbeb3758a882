#!/usr/bin/env bash
# Stand-in for the update server that Launcher.kt asks (https://updater.example/share/updater/sollero/).
# Builds the program (project jar + runtime jars) into an installed layout, target/update-try/install/app,
# as version 1.0, and a newer build, 1.1, with its update4j config.xml under target/update-try/www;
# then serves www over HTTPS on port 443 with its own certificate (trusted through target/update-try/truststore.p12).
# Needs the line "127.0.0.1 updater.example" in /etc/hosts. Usage: update-server.sh [project dir]
set -e
SRC=$(cd "${1:-$(dirname "$0")/../..}" && pwd); OUT=$SRC/target/update-try
(cd "$SRC" && mvn -B -q -Dstyle.color=never package -Dmaven.test.skip=true dependency:copy-dependencies -DincludeScope=runtime)
rm -rf "$OUT"; mkdir -p "$OUT/install/app" "$OUT/www/share/updater/sollero/app"
for v in 1.0:install/app 1.1:www/share/updater/sollero/app; do
  cp "$SRC"/target/dependency/*.jar "$OUT/${v#*:}/"
  # the project jar under its version's name, its manifest stamped with that version
  j=$OUT/${v#*:}/keikopos-${v%%:*}.jar; cp "$SRC"/target/keikopos-1.0-SNAPSHOT.jar "$j"
  echo "Implementation-Version: ${v%%:*}" > "$OUT/mf"; jar --update --file "$j" --manifest "$OUT/mf"
done
openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj /CN=updater.example \
  -addext subjectAltName=DNS:updater.example -keyout "$OUT/key.pem" -out "$OUT/cert.pem" 2>/dev/null
keytool -importcert -noprompt -alias updater -file "$OUT/cert.pem" -keystore "$OUT/truststore.p12" -storepass changeit >/dev/null 2>&1
echo "Installed 1.0 in $OUT/install; serving 1.1 at https://updater.example/share/updater/sollero/ (Ctrl+C stops)"
exec python3 - "$OUT" <<'PY'
import functools, http.server, os, ssl, sys, zlib
out = sys.argv[1]; www = out + '/www'; base = www + '/share/updater/sollero'
lines = []
for n in sorted(os.listdir(base + '/app')):
    data = open(base + '/app/' + n, 'rb').read()
    lines.append(f'    <file path="{n}" size="{len(data)}" checksum="{zlib.adler32(data):x}" classpath="true"/>')
with open(base + '/config.xml', 'w') as f:
    f.write('<configuration>\n  <base uri="https://updater.example/share/updater/sollero/app/" path="${user.dir}/app"/>\n'
            '  <files>\n' + '\n'.join(lines) + '\n  </files>\n</configuration>\n')
ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER); ctx.load_cert_chain(out + '/cert.pem', out + '/key.pem')
srv = http.server.ThreadingHTTPServer(('127.0.0.1', 443), functools.partial(http.server.SimpleHTTPRequestHandler, directory=www))
srv.socket = ctx.wrap_socket(srv.socket, server_side=True)
srv.serve_forever()
PY
