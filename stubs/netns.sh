#!/bin/sh
# Stand-in for the phone's Wi-Fi link: TmsNwkManager takes the server's address from a network
# interface named wlan0. This makes a network namespace "tmsns" with a veth pair whose inside end
# is wlan0 (10.77.0.2/24; the outside end tms-host gets 10.77.0.1), both up, lo up, and a multicast
# route on wlan0, so the app's SSDP and HTTP stay inside this machine. Idempotent.
#   stubs/netns.sh up      create (default)
#   stubs/netns.sh down    remove
# Run a command inside it with: ip netns exec tmsns COMMAND
set -e
NS=tmsns
case "${1:-up}" in
up)
    ip netns list | grep -qw "$NS" || ip netns add "$NS"
    if ! ip netns exec "$NS" ip link show wlan0 >/dev/null 2>&1; then
        ip link del tms-host 2>/dev/null || true
        ip link add tms-host type veth peer name wlan0 netns "$NS"
    fi
    ip addr replace 10.77.0.1/24 dev tms-host
    ip link set tms-host up
    ip netns exec "$NS" ip addr replace 10.77.0.2/24 dev wlan0
    ip netns exec "$NS" ip link set wlan0 up
    ip netns exec "$NS" ip link set lo up
    ip netns exec "$NS" ip route replace 239.0.0.0/8 dev wlan0
    ;;
down)
    ip link del tms-host 2>/dev/null || true
    ip netns del "$NS" 2>/dev/null || true
    ;;
*)
    echo "usage: $0 [up|down]" >&2; exit 2
    ;;
esac
