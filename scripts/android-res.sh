#!/usr/bin/env bash
# Build step that pom.xml runs in generate-sources, from the project's root.
# Unpacks the AARs that Maven copied to target/aars (their classes to target/classes), makes R
# for the app and every library with Debian's aapt, and writes the resource config Robolectric reads.
# $1: the local Maven repository (for the android-all jar that kotlinc reads).
set -euo pipefail
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/assets" "$T/test-classes/com/android/tools"

res=() packages=()
for aar in "$T"/aars/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
    # Kotlin module files of newer Kotlin (androidx.test) that kotlinc 1.7 refuses; no code here needs them
    rm -f "$T"/classes/META-INF/*.kotlin_module
    [ -d "$d/res" ] || continue
    # aapt v1 (API 29) rejects some resources written by newer tools; three textual fixes
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res[@]}" -J "$T/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.demo.gpi
android_merged_assets=$T/assets
EOF

# kotlinc 1.7 refuses the Kotlin 1.9 module files inside android-all: it reads a copy without them
ALL=$1/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar
if [ ! -f "$T/android-all-kotlin.jar" ]; then
    cp "$ALL" "$T/android-all-kotlin.jar"
    zip -qd "$T/android-all-kotlin.jar" 'META-INF/*.kotlin_module' || true
fi
