#!/usr/bin/env bash
# Unpacks each AAR that Maven copied, puts its classes.jar into target/classes and runs aapt once over the app's
# resources and every AAR's, making R.java for all their packages and the compiled resources
# that Robolectric loads. Arguments: the build directory, the folder for the generated R.java.
set -euo pipefail
target=$(realpath "$1"); gen=$2; base=$(dirname "$0")/..
mkdir -p "$target/classes" "$gen"
res=(-S "$base/src/main/res"); pkgs=()
for f in "$target"/aar-files/*.aar; do
  d="$target/aars/$(basename "$f" .aar)"
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$f" -d "$d"; }
done
for aar in "$target"/aars/*/; do
  [ -f "$aar/classes.jar" ] && (cd "$target/classes" && unzip -qo "$aar/classes.jar")
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  pkg=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
aapt package -f -m --auto-add-overlay --non-constant-id -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  "${res[@]}" -A "$base/src/main/assets" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/citypizza.ap_"
