#!/usr/bin/env bash
# Runs Debian's aapt over the app's resources and those of each unpacked AAR: writes R.java for the app
# and every library package, the binary resource package, and Robolectric's test_config.properties.
# Usage: aapt.sh <project root> <unpacked AARs folder> <module target folder> <generated sources folder>
set -euo pipefail
root=$1 aars=$2 target=$3 gen=$4
framework=/usr/share/android-framework-res/framework-res.apk
args=(-S "$root/src/main/res")
packages=()
for aar in "$aars"/*/; do
  if [ -d "$aar/res" ]; then args+=(-S "$aar/res"); fi
  if [ -f "$aar/AndroidManifest.xml" ] && [ -d "$aar/res" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
mkdir -p "$gen" "$target"
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" \
  -I "$framework" -J "$gen" "${args[@]}" "${assets[@]}" ${extra:+--extra-packages "$extra"} \
  -F "$target/resources.ap_"
config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.pritario.safesearch
PROPS
