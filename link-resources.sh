#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (their classes onto the class path), links the
# app's resources with theirs using Debian's aapt, compiles the R classes it makes, and points
# Robolectric at the resource package.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar/unpacked gen
mkdir -p aar/unpacked gen classes test-classes/com/android/tools
libraries=() packages=()
for aar in aar/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    unpacked=aar/unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$unpacked"
    if [ "$scope" = test ]; then
        unzip -qo "$unpacked/classes.jar" -d test-classes
    else
        unzip -qo "$unpacked/classes.jar" -d classes
        [ -d "$unpacked/res" ] && libraries+=(-S "$unpacked/res")
        packages+=("$(grep -o 'package="[^"]*"' "$unpacked/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -M ../src/main/AndroidManifest.xml \
    -S ../src/main/res "${libraries[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -A ../src/main/assets -J gen -F app.ap_
javac -nowarn -d classes $(find gen -name '*.java')
echo "android_resource_apk=$PWD/app.ap_" > test-classes/com/android/tools/test_config.properties
