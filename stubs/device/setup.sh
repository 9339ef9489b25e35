#!/bin/sh
# Stand-in for the Android device's layout that EditorActivity and VideoProcessor use: the app's
# data folder /data/data/videomedia.videotomp3/ and /system/bin/chmod (the machine's chmod).
set -e
mkdir -p /data/data/videomedia.videotomp3 /system/bin
[ -e /system/bin/chmod ] || ln -s "$(command -v chmod)" /system/bin/chmod
# the folder is the app's own, also when this runs under sudo
[ -z "${SUDO_USER:-}" ] || chown "$SUDO_USER" /data/data/videomedia.videotomp3
