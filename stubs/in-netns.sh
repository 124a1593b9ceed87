#!/bin/sh
# Runs a command on the phone stand-ins: inside the network namespace of stubs/netns.sh (wlan0 =
# 10.77.0.2, nothing routed off this machine) and, in that command's own mount namespace, with a
# tmpfs over /sys/class holding android_usb/android0/terminal_version (empty), the stand-in of the
# kernel's USB terminal-version file that TMNetworkReceiver reads and UsbNwkUtility writes.
# The host's /sys is not touched.   Usage: stubs/in-netns.sh COMMAND [ARGS...]   (root)
set -e
sh "$(dirname "$0")/netns.sh" up
exec ip netns exec tmsns sh -c 'mount -t tmpfs tms-sysfs /sys/class &&
    mkdir -p /sys/class/android_usb/android0 &&
    : > /sys/class/android_usb/android0/terminal_version &&
    exec "$@"' in-netns "$@"
