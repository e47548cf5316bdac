#!/usr/bin/env bash
# Unpacks each AAR that Maven copied: res/ and the manifest stay in <aars>/<name>/ for aapt,
# classes.jar and libs/*.jar are unzipped into the module's classes folder.
# Usage: unpack-aars.sh <copied AAR files folder> <unpacked AARs folder> <classes folder>
set -euo pipefail
files=$1 aars=$2 classes=$3
mkdir -p "$aars" "$classes"
for f in "$files"/*.aar; do
  name=$(basename "$f" .aar)
  dir="$aars/$name"
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$f" -d "$dir"
  # Debian's aapt (v1) reads <item type="id"> but not the newer <id> shorthand.
  find "$dir" -path '*/res/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
    # Kotlin finds a library's top-level functions (the -ktx extensions) through its .kotlin_module.
    [ -f "$jar" ] && { unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$classes" 2>/dev/null || true; }
  done
done
exit 0
