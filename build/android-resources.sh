#!/usr/bin/env bash
# Android's part of the build, run by Maven in generate-sources: R.java and the resource package from Debian's
# aapt, the support-compat classes for compiling, androidx.test monitor's classes and Robolectric's
# test_config.properties for the tests (Maven puts no AAR on a class path).
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
target=$root/target
main=$root/src/main
mkdir -p "$target/generated-sources/r" "$target/classes" "$target/test-classes/com/android/tools" "$target/aar-classes"

unpack_aar() { # aar, destination
    local work=$target/aar-classes/$(basename "$1" .aar)
    rm -rf "$work" && mkdir -p "$work"
    (cd "$work" && jar xf "$1" classes.jar && cd "$2" && jar xf "$work/classes.jar")
    rm -rf "$2/META-INF"
}
unpack_aar "$target/aars/support-compat.aar" "$target/classes"
unpack_aar "$target/aars/monitor.aar" "$target/test-classes"

aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" \
    -M "$main/AndroidManifest.xml" -S "$main/res" -A "$main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_merged_assets=$main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=air.ane.sdkbase
PROPS
