#!/usr/bin/env bash
# Unpacks every AAR below $1 (one subfolder per artifact, as copy-dependencies leaves them) into
# $1-unpacked/<artifact>/ and puts its classes.jar and libs/*.jar classes into the class folder $2.
set -euo pipefail
aars=$1; classes=$2
mkdir -p "$classes"
for aar in "$aars"/*/*.aar; do
  [ -e "$aar" ] || continue
  out="$aars-unpacked/$(basename "$(dirname "$aar")")"
  if [ ! -d "$out" ]; then
    mkdir -p "$out" && unzip -q -o "$aar" -d "$out"
  fi
  for jar in "$out"/classes.jar "$out"/libs/*.jar; do
    [ -e "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$classes"
  done
done
exit 0
