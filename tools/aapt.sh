#!/bin/bash
# Unpacks the AARs (classes into target/classes) and makes R + resources.ap_ with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
RES=()
PKGS=()
for a in "$T"/aar-files/main/*.aar; do
    [ -e "$a" ] || continue
    d="$T/aar/$(basename "$a" .aar)"
    mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -e "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*' > /dev/null 2>&1 || true
    done
    [ -d "$d/res" ] && RES+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
# test-only AARs (androidx.test monitor ...): classes into target/test-classes
mkdir -p "$T/test-classes"
for a in "$T"/aar-files/test/*.aar; do
    [ -e "$a" ] && [ ! -e "$T/aar-files/main/$(basename "$a")" ] || continue
    d="$T/aar/test-$(basename "$a" .aar)"
    mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    unzip -qo "$d/classes.jar" -d "$T/test-classes" -x 'META-INF/*' > /dev/null 2>&1 || true
done
echo "$PWD/$T/classes:$(cat "$T/deps-classpath.txt")" > "$T/classpath.txt"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${RES[@]}" \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
