#!/usr/bin/env bash
# Makes the AARs that maven-dependency-plugin copied into target/aars/{compile,test}/ usable:
#  - classes.jar (+ libs/*.jar) of compile AARs -> target/classes, of test AARs -> target/test-classes
#  - aapt: R.java for the app package AND every AAR package -> target/generated-sources/r
#          compiled resources (app res + AAR res as overlays)  -> target/resources.apk
#  - target/test-classes/com/android/tools/test_config.properties, read by Robolectric
# Usage (from the project dir): bash aar-prep.sh <project.build.directory>
set -euo pipefail
T=$(mkdir -p "$1" && cd "$1" && pwd)
SRC=$(pwd)/src/main
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$T/generated-sources/r
X=$T/aars/x
rm -rf "$X" "$GEN"
mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

res=(); pkgs=()
for scope in compile test; do
  dest=$T/classes; [ "$scope" = test ] && dest=$T/test-classes
  for aar in "$T"/aars/"$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$X/$(basename "$aar" .aar)
    unzip -qq -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$dest"; fi
    done
    [ "$scope" = compile ] || continue
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

assets=(); if [ -d "$SRC/assets" ]; then assets=(-A "$SRC/assets"); fi
aapt package -f -m --auto-add-overlay \
  -M "$SRC/AndroidManifest.xml" -S "$SRC/res" "${res[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" --extra-packages "$extra:com.zhy.autolayout" \
  -J "$GEN" -F "$T/resources.apk"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$SRC/AndroidManifest.xml
android_resource_apk=$T/resources.apk
PROPS
