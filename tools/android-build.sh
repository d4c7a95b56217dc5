#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars (classes into target/classes),
# links the app's resources with Debian's aapt (R sources and the resource apk) and writes the
# config through which Robolectric reads them.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target="$root/target"
mkdir -p "$target/classes" "$target/aar-res" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
packages="com.torbenor.helper:app.homeSimple:app.account:res"
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-res/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -q -o "$dir/classes.jar" -d "$target/classes"
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages="$packages:$pkg"
    fi
done
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" \
    $( [ -d "$root/src/main/assets" ] && echo -A "$root/src/main/assets" ) \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    --extra-packages "$packages" \
    -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.torbenor.yodrumscorelibrary
CONF
