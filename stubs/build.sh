#!/bin/sh
# Builds the stand-ins the app needs at run and test time into stubs/out/:
#  - the native engine stand-in libtmsjni.so (tmsjni.c) and the empty libresampler.so and
#    libtmserver.so that TmsSvcManager loads before it; stubs/out goes on java.library.path;
#  - the app's resource package tmserver-res.apk (manifest + assets, packed by Debian's aapt) that
#    Robolectric loads as the app (src/test/resources/com/android/tools/test_config.properties).
set -e
cd "$(dirname "$0")/.."
OUT=stubs/out
mkdir -p "$OUT"
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
INC="-I$JAVA_HOME/include -I$JAVA_HOME/include/linux"
gcc -shared -fPIC -O2 -Wall $INC -o "$OUT/libtmsjni.so" stubs/engine/tmsjni.c -lpthread
gcc -shared -fPIC -O2 -o "$OUT/libresampler.so" stubs/engine/empty.c
gcc -shared -fPIC -O2 -o "$OUT/libtmserver.so" stubs/engine/empty.c
aapt package -f -M src/main/AndroidManifest.xml -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F "$OUT/tmserver-res.apk"
