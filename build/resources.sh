#!/usr/bin/env bash
# Compiles the app's resources and those of every unpacked AAR with aapt2, links them with ids pinned
# by build/stable-ids.txt and writes every R class the sources use into $2 and the resource table to
# $1/resources.ap_ (read by Robolectric through test_config.properties).
set -euo pipefail
target=$1; gen=$2
framework=/usr/share/android-framework-res/framework-res.apk
work="$target/aapt"
rm -rf "$work"; mkdir -p "$work/libs" "$gen"
links=()
packages=()
for lib in $(ls -d "$target"/aar-unpacked/*/ | sort); do
  name=$(basename "$lib")
  if [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ]; then
    aapt2 compile --dir "$lib/res" -o "$work/libs/$name.zip"
    links+=(-R "$work/libs/$name.zip")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)")
done
aapt2 compile --dir src/main/res -o "$work/app.zip"
while read -r p; do [ -n "$p" ] && packages+=("$p"); done < build/r-packages.txt
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt2 link --auto-add-overlay -I "$framework" --manifest src/main/AndroidManifest.xml \
  "${links[@]}" -R "$work/app.zip" --stable-ids build/stable-ids.txt --emit-ids "$work/emitted-ids.txt" \
  --java "$gen" --extra-packages "$extra" -A src/main/assets -o "$target/resources.ap_"
