#!/usr/bin/env bash
# Build step run by the pom (maven-antrun-plugin, phase generate-sources):
# unpacks the resolved AARs onto the class paths, and has Debian's aapt make every R class
# and the resource apk that Robolectric loads. Args: target dir, main AARs, test AARs ('|'-separated).
set -euo pipefail
target=$1; main_aars=$2; test_aars=$3
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/tmp" "$target/generated-sources/r" "$target/assets"
res_dirs=() packages=(com.zenmerel.chinese cn.renvalio.commonlib cn.renvalio.lib.album cn.renvalio.login cn.renvalio.login.overseas cn.renvalio.flutter.rpc cn.renvalio.storage)

unpack() { # aar, class output dir
  local aar=$1 out=$2 dir
  dir="$target/aar/$(basename "$aar" .aar)"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="reference|color|float|dimension|integer|string|boolean"/>#g' {} +
    fi
    touch "$dir/.done"
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out" 
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" ; done
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_dirs+=(-S "$dir/res")
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/assets/"
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
}

IFS='|' read -r -a list <<< "$main_aars"
for aar in "${list[@]}"; do [ -n "$aar" ] && unpack "$aar" "$target/classes"; done
IFS='|' read -r -a list <<< "$test_aars"
for aar in "${list[@]}"; do [ -n "$aar" ] && unpack "$aar" "$target/test-classes"; done

[ -d "$root/src/main/assets" ] && cp -r "$root/src/main/assets/." "$target/assets/"
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$root/src/main/res" "${res_dirs[@]}" --extra-packages "$extra" -A "$target/assets" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.zenmerel.chinese
PROPS
