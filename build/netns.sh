#!/usr/bin/env bash
# Runs a command (by default the whole test suite) inside a network namespace made for it and
# removed again, so that the app's ARP scan and probes see only the test hosts:
#   lo up; the phone's hotspot 192.168.43.1/24 on a veth; the device host 192.168.43.2, a local
#   address listed in /proc/net/arp. Nothing outside the namespace is reachable.
# Usage (as root, from the project root):
#   bash build/netns.sh test                    build and run every test
#   bash build/netns.sh start                   start the app's launcher activity, save target/home.png
#   bash build/netns.sh mvn -o -q test -Dtest=X any command, run in the namespace
set -euo pipefail
cd "$(dirname "$0")/.."
case "${1:-test}" in
  test) set -- mvn -o test ;;
  start) set -- mvn -o test -Dtest=StartTest -Dsurefire.failIfNoSpecifiedTests=false ;;
  *) ;;
esac
if [ "$1" = mvn ]; then
  # The namespace has no route out: resolve every dependency and the test provider first.
  mvn -q test -Dtest=NoSuchTest -Dsurefire.failIfNoSpecifiedTests=false
fi
ns=cyribex$$
trap 'ip netns del "$ns" 2>/dev/null || true' EXIT
ip netns add "$ns"
ip -n "$ns" link set lo up
ip -n "$ns" link add hotspot0 type veth peer name hotspot1
ip -n "$ns" addr add 192.168.43.1/24 dev hotspot0
ip -n "$ns" link set hotspot0 up
ip -n "$ns" link set hotspot1 up
ip -n "$ns" addr add 192.168.43.2/32 dev lo
ip -n "$ns" neigh add 192.168.43.2 lladdr 02:00:00:00:00:02 dev hotspot0 nud permanent
ip netns exec "$ns" "$@"
