#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path, and runs Debian's aapt
# once over the app's and the libraries' resources: it writes R for every package and the resource
# apk that Robolectric loads (named in test_config.properties).
# Arguments: aar-dir classes-dir test-classes-dir r-dir resources-apk framework-res.apk
set -euo pipefail
aars=$1 classes=$2 test_classes=$3 r_dir=$4 apk=$5 framework=$6
base=$(cd "$(dirname "$0")/.." && pwd)
manifest=$base/src/main/AndroidManifest.xml

res_args=(-S "$base/src/main/res")
packages=()
for kind in main test; do
  out=$classes
  [ "$kind" = test ] && out=$test_classes
  mkdir -p "$out"
  for aar in "$aars/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$aars/unpacked/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      # aapt 1 takes no <id name=".."/> in values files.
      if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
      fi
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ "$kind" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done

mkdir -p "$r_dir" "$(dirname "$apk")"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} -J "$r_dir" -F "$apk"

config=$test_classes/com/android/tools
mkdir -p "$config"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$apk" "$manifest" > "$config/test_config.properties"
