#!/usr/bin/env bash
# Run by pom.xml before compiling. Puts the classes of the AARs that Maven copied into
# target/aars and target/test-aars on the main and test class paths, links the app's manifest and
# assets with the libraries' resources into target/resources.ap_ with Debian's aapt, compiles the
# R classes, and tells Robolectric where the manifest and that APK are.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar gen && mkdir -p aar/aars aar/test-aars gen classes test-classes/com/android/tools

# $1: folder of AARs, $2: folder of classes that they join; each AAR is unpacked under aar/$1
unpack() {
    for archive in "$1"/*.aar; do
        dir=aar/$1/$(basename "$archive" .aar)
        unzip -qo "$archive" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}
unpack aars classes
unpack test-aars test-classes

resources=() packages=()
for dir in aar/aars/*; do
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    if [ -d "$dir/res" ]; then
        # aapt v1 reads neither the <id name="x"/> shorthand nor the API 31 attribute lStar.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]+)" */>#<item name="\1" type="id"/>#g' \
            -e '/<attr name="android:lStar"/d' {} +
        resources+=(-S "$dir/res")
    fi
done

aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${resources[@]}" \
    -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J gen \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" -F resources.ap_
javac -nowarn -d classes $(find gen -name '*.java')

printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=africa.ekima.app\n' \
    "$(cd .. && pwd)/src/main/AndroidManifest.xml" "$PWD/resources.ap_" \
    > test-classes/com/android/tools/test_config.properties
