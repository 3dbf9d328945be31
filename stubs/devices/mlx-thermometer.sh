#!/usr/bin/env bash
# Stand-in for the MLX thermometer module (a device on the serial port): Debian's socat makes a
# raw pty linked at PORT; its other end writes a "{TEMP}" frame every half second, COUNT times
# (0 or none: until stopped), then says so on stderr and stays open and silent. What the app
# sends (its protocol command) is read and dropped.
# Usage: mlx-thermometer.sh PORT TEMP [COUNT]
set -eu
if [ "$1" = --frames ]; then
    i=0
    while [ "$3" -eq 0 ] || [ "$i" -lt "$3" ]; do
        printf '{%s}' "$2"
        i=$((i + 1))
        sleep 0.5
    done
    echo "mlx-thermometer: frames stopped" >&2
    exec cat >/dev/null
fi
exec socat pty,raw,echo=0,link="$1" EXEC:"bash $(readlink -f "$0") --frames $2 ${3:-0}"
