#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the classes of every AAR into the build's
# classes (those of the test scope, Robolectric's, into the test classes), and compiles the app's resources with those of the AARs into R.java files and a binary
# resource apk, with Debian's aapt. Robolectric finds that apk through test_config.properties.
# Usage: scripts/android-resources.sh BUILD_DIR
set -euo pipefail
shopt -s nullglob
build=$1
rm -rf "$build/aar" "$build/generated-sources/r"
mkdir -p "$build/aar" "$build/classes" "$build/generated-sources/r" "$build/test-classes/com/android/tools"
res=() packages=()
for aar in "$build"/aars/*.aar "$build"/aars-test/*.aar; do
    dir="$build/aar/$(basename "$aar" .aar)"
    classes="$build/classes"
    [[ $aar == */aars-test/* ]] && classes="$build/test-classes"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets --extra-packages "$extra" \
    -J "$build/generated-sources/r" -F "$build/resources.ap_"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$(realpath "$build/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_merged_assets=$(realpath src/main/assets)
android_custom_package=cl.zensavia.cliente
EOF
