#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) in the project dir, after
# dependency:copy-dependencies has put the aars in target/aars and target/test-aars.
# Needs the Debian packages aapt, android-framework-res and unzip.
#  1. unzips each aar's classes.jar (and libs/*.jar) into target/classes (test-only aars:
#     target/test-classes), which Maven puts on the compile and test classpaths
#  2. runs aapt over src/main/res + every aar's res/ -> R.java for the app and for every
#     library package that has resources, and the binary resources apk for Robolectric
set -euo pipefail
T=target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
RES_ARGS=() PKGS=()
unpack() {  # unpack <aar> <classes dir>
  local d=${1%.aar} j
  rm -rf "$d" && unzip -q "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    RES_ARGS+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
}
for aar in "$T"/test-aars/*.aar; do if [ -f "$aar" ]; then unpack "$aar" "$T/test-classes"; fi; done
RES_ARGS=() PKGS=(com.quadevan.libary)   # test aars' resources are not packaged; the library's own R
for aar in "$T"/aars/*.aar; do if [ -f "$aar" ]; then unpack "$aar" "$T/classes"; fi; done
mkdir -p "$T/generated-sources/r"
ASSETS=(); if [ -d src/main/assets ]; then ASSETS=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FW" \
  -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -F "$T/resources.ap_"
# the app's Manifest class (its custom permissions) is kept in src/main/java
rm -f "$T/generated-sources/r/com/telvefen/lawyerclient/Manifest.java"
