#!/usr/bin/env bash
# Maven runs this in generate-sources (pom.xml): it puts the AARs' classes on the class path, packages the
# resources with Debian's aapt, and writes Robolectric's test config and the stand-in server's TLS and hosts files.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/generated-r"
mkdir -p "$t/aar" "$t/generated-r" "$t/classes" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
for aar in "$t"/aars/*/*.aar; do
    dir="$t/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    classes="$t/classes"
    [[ "$aar" == "$t/aars/test/"* ]] && classes="$t/test-classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [[ "$classes" == "$t/classes" && -s "$dir/R.txt" ]]; then
        if [ -d "$dir/res" ]; then
            # aapt v1 refuses <id name="..."/>, which some AARs write.
            grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g' || true
            res+=(-S "$dir/res")
        fi
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
aapt package -f -m --auto-add-overlay --non-constant-id \
    -I /usr/share/android-framework-res/framework-res.apk -M src/main/AndroidManifest.xml "${res[@]}" \
    -F "$t/resources.ap_" -J "$t/generated-r" --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The given R.java files stay the only source of these two classes.
rm "$t/generated-r/ru/lansato/avitointegrator/R.java" "$t/generated-r/androidx/viewpager/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=ru.lansato.avitointegrator
CONFIG
echo "127.0.0.1 apphost.example api.example" > "$t/stub-hosts"
[ -f "$t/stub-tls.p12" ] || keytool -genkeypair -keystore "$t/stub-tls.p12" -storetype PKCS12 -storepass changeit \
    -alias stub -keyalg RSA -validity 3650 -dname CN=apphost.example -ext SAN=dns:apphost.example,dns:api.example
