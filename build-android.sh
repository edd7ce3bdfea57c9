#!/usr/bin/env bash
# Unpacks the AAR/apklib dependencies that Maven can't put on a class path and
# runs aapt to make R (com.fenrevan.jinduoduo100 and the library packages) and
# target/resources.ap_ for Robolectric. Run by exec-maven-plugin in generate-sources.
set -euo pipefail
FRAMEWORK_RES="$1"
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/android $T/libres
STAMP=$T/android.stamp
if [ -f $STAMP ] && [ -f $T/resources.ap_ ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml build-android.sh $T/aar $T/aar-test -newer $STAMP 2>/dev/null | head -1)" ]; then exit 0; fi

unpack() { # aar dir, classes dir
  local aar="$1" out="$2" name tmp
  name=$(basename "$aar" .aar); tmp=$T/libres/$name
  rm -rf "$tmp"; mkdir -p "$tmp"
  (cd "$tmp" && unzip -qo "$OLDPWD/$aar")
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$out" && unzip -qo "$OLDPWD/$jar" -x 'META-INF/*' 2>/dev/null || true)
  done
  true
}
RES_ARGS=(); PKGS=(com.netease.nis.captcha)
for aar in $T/aar/*.aar; do
  unpack "$aar" $T/classes
  d=$T/libres/$(basename "$aar" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
  fi
done
for aar in $T/aar-test/*.aar; do [ -f "$aar" ] && unpack "$aar" $T/test-classes; done
for apklib in $T/aar/*.apklib; do
  d=$T/libres/$(basename "$apklib" .apklib)
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "$OLDPWD/$apklib")
  cp -r "$d/src/." $T/generated-sources/android/
  RES_ARGS+=(-S "$d/res")
  PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
  --custom-package com.fenrevan.jinduoduo100 --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J $T/generated-sources/android -F $T/resources.ap_
touch $STAMP
