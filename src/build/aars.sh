#!/bin/bash
# Unzips the AAR dependencies' classes into the class output and compiles their resources together with the app's
# own with Debian's aapt (R classes for every package). Usage: aars.sh BASEDIR APP_PACKAGE [BUILD_DIR]
set -euo pipefail
BASE=${1:?basedir}; APP_PKG=${2:?package}
T=${3:-$BASE/target}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }
rm -rf "$T/aar" "$T/generated-sources/r"; mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
RES_DIRS=(); PKGS=()
unpack() { # $1 = aar file, $2 = class output dir
  local a=$1 out=$2 n; n=$(basename "$a" .aar)
  mkdir -p "$T/aar/$n"
  unzip -qqo "$a" -d "$T/aar/$n"
  [ -f "$T/aar/$n/classes.jar" ] && unzip -qqo "$T/aar/$n/classes.jar" -d "$out"
  for j in "$T/aar/$n"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$out"; done
  if [ -d "$T/aar/$n/res" ] && [ -n "$(find "$T/aar/$n/res" -type f | head -1)" ]; then RES_DIRS+=("$T/aar/$n/res"); fi
  if [ -s "$T/aar/$n/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar/$n/AndroidManifest.xml" | head -1)")
  fi
}
# Order matters for aapt: the first -S wins, so libraries that depend on others come first.
ORDER=$(cat "$BASE/src/build/aar-order.txt" 2>/dev/null || true)
main=( $(for n in $ORDER; do ls "$T"/aar-files/main/$n-[0-9]*.aar 2>/dev/null || true; done; ls "$T"/aar-files/main/*.aar) )
seen=" "
for a in "${main[@]}"; do case "$seen" in *" $a "*) continue;; esac; seen="$seen$a "; unpack "$a" "$T/classes"; done
for a in "$T"/aar-files/test/*.aar; do                    # test-only AARs (androidx.test:monitor, espresso-idling-resource)
  [ -f "$T/aar-files/main/$(basename "$a")" ] && continue
  unpack "$a" "$T/test-classes"
done
ARGS=(package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK"
      -J "$T/generated-sources/r" -F "$T/resources.ap_" -S "$BASE/src/main/res")
for d in "${RES_DIRS[@]}"; do ARGS+=(-S "$d"); done
[ -d "$BASE/src/main/assets" ] && ARGS+=(-A "$BASE/src/main/assets")
# com.scottyab.rootbeer keeps its R class in the source tree (hard-coded ids), so aapt writes none for it.
EXTRA=$( (printf '%s\n' "${PKGS[@]}"; echo com.rentano.games; echo com.rentano.sdk) | grep -vx -e "$APP_PKG" -e com.scottyab.rootbeer | sort -u | paste -sd:)
[ -n "$EXTRA" ] && ARGS+=(--extra-packages "$EXTRA")
echo "aapt ${ARGS[*]}" > "$T/aapt-command.txt"
aapt "${ARGS[@]}"
