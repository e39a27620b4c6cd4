#!/bin/bash
# Android build steps that Maven has no plugin for here, run from pom.xml (generate-sources):
# unpacks the AARs that maven-dependency-plugin copied to target/aar (classes into target/classes),
# compiles src/main/aidl with Debian's aidl, and runs Debian's aapt over the project's and the
# AARs' resources to make the R classes and target/resources.ap_ that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/generated-sources/aidl
res_args=(-S src/main/res -S stubs/res)
packages=com.oplus.thirdkit:com.support.appcompat:com.support.dialog:com.pushsdk
for aar in $T/aar/*.aar; do
    dir=${aar%.aar}
    [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"; }
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages="$packages:$pkg"
    fi
done
# AARs that only the tests use (Robolectric's androidx.test): their classes go to target/test-classes.
mkdir -p $T/test-classes
for aar in $T/aar-test/*.aar; do
    [ -e "$aar" ] || continue
    unzip -p "$aar" classes.jar > $T/aar-test/classes.jar && unzip -qo $T/aar-test/classes.jar -d $T/test-classes
done
if [ -d src/main/aidl ]; then
    find src/main/aidl -name '*.aidl' | while read -r f; do
        grep -q '^parcelable ' "$f" || aidl -Isrc/main/aidl -o$T/generated-sources/aidl "$f"
    done
fi
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$packages"
