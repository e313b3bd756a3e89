#!/usr/bin/env bash
# Starts the stand-ins that the app and its tests need (README: "Stand-ins"), installing what is
# missing: the backend stand-in on the port of stubs/local.properties, and Debian's prosody as the
# XMPP server on 127.0.0.1:5222. Either one that already answers is left running.
set -e
cd "$(dirname "$0")/.."
need=""
command -v aapt >/dev/null || need="$need aapt"
[ -f /usr/share/android-framework-res/framework-res.apk ] || need="$need android-framework-res"
command -v prosody >/dev/null || need="$need prosody"
command -v mvn >/dev/null || need="$need maven"
if [ -n "$need" ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need >/dev/null
  # a system prosody that the package may have started would answer on 5222 with its own config
  service prosody stop >/dev/null 2>&1 || true
fi

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_up() { for _ in $(seq 100); do up "$1" && return 0; sleep 0.2; done; echo "$2 did not start" >&2; exit 1; }

port=$(sed -n 's|^wayou.url.root=http://127.0.0.1:\([0-9]*\)/.*|\1|p' stubs/local.properties)
mkdir -p target
if ! up "$port"; then
  nohup java -Djava.awt.headless=true stubs/backend/BackendStub.java stubs/local.properties \
    stubs/backend/data.tsv > target/backend.log 2>&1 &
  wait_up "$port" "backend stand-in (target/backend.log)"
fi

if ! up 5222; then
  # prosody runs as its own user, from a copy of its config and modules in its data folder
  export WAYOU_XMPP_DATA="${TMPDIR:-/tmp}/wayou-prosody"
  export WAYOU_XMPP_MODULES="$WAYOU_XMPP_DATA"
  mkdir -p "$WAYOU_XMPP_DATA"
  cp stubs/prosody/*.lua "$WAYOU_XMPP_DATA"/
  run=()
  if [ "$(id -u)" = 0 ]; then
    chown -R prosody "$WAYOU_XMPP_DATA"
    run=(runuser -u prosody -- env WAYOU_XMPP_DATA="$WAYOU_XMPP_DATA" WAYOU_XMPP_MODULES="$WAYOU_XMPP_MODULES")
  fi
  nohup "${run[@]}" prosody --config "$WAYOU_XMPP_DATA/prosody.cfg.lua" -F > target/prosody.log 2>&1 &
  wait_up 5222 "prosody (target/prosody.log)"
fi
