#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AARs onto the class path, makes R and the resource package with Debian's aapt,
# tells Robolectric where they are, and makes the stub server's TLS key.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
aars=$target/aars
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
        done
    fi
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_" --extra-packages "$extra"
# The sources hold their own Manifest class (C2D_MESSAGE); aapt's copy stays out of the compile.
rm -f "$target/generated-sources/r/com/jalvovik/apartment/Manifest.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.jalvovik.apartment
PROPS

if [ ! -f "$target/stub-keystore.p12" ]; then
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=news-feed.example -ext SAN=dns:news-feed.example,dns:community-site.example \
        -storetype PKCS12 -keystore "$target/stub-keystore.p12" -storepass changeit -keypass changeit
fi
