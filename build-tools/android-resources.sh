#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, resources for aapt), links the app's
# resources with Debian's aapt into R classes and a resource APK, and writes Robolectric's test config.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar-x"
resdirs=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$target/aar-x/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    fi
    if [ -f "$dir/classes.jar" ] && [ ! -f "$dir/.unpacked" ]; then
        (cd "$target/classes" && jar xf "$dir/classes.jar") && touch "$dir/.unpacked"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resdirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
# Resources of the library replacements that bring their own R (stubs/res-*).
for lib in "$base"/stubs/res-*; do
    [ -d "$lib" ] || continue
    resdirs+=(-S "$lib")
    packages+=("$(basename "$lib" | sed 's/^res-//')")
done
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" "${resdirs[@]}" \
    -A "$base/src/main/assets" --extra-packages "$extra" -I "$framework" -F "$target/resources.ap_"
# The app's sources hold their own com/jalmetor/facekey/Manifest.java.
rm -f "$target/generated-sources/r/com/jalmetor/facekey/Manifest.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.jalmetor.facekey
PROPS
