#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run in generate-sources:
# unpacks the AARs' classes onto the class paths, links the resources with Debian's aapt
# into R classes and target/resources.ap_, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
manifest=$PWD/src/main/AndroidManifest.xml
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] || { echo "android.sh: $framework is missing: apt-get install aapt android-framework-res" >&2; exit 1; }

rm -rf "$target/aar/unpacked" "$target/generated-sources/r" "$target/aar-test-classes"
mkdir -p "$target/classes" "$target/aar-test-classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

# Unpack each AAR; main AARs go into target/classes, those only the tests bring into
# target/aar-test-classes, which surefire adds to the test class path (in target/test-classes
# surefire would take their classes for tests).
res_args=() packages=()
for aar in "$target"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  out=$target/aar/unpacked/$name
  mkdir -p "$out"
  unzip -q -o "$aar" -d "$out"
  classes=$target/aar-test-classes
  if [ -f "$target/aar/main/$name.aar" ]; then classes=$target/classes; fi
  for jar in "$out"/classes.jar "$out"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  if [ -f "$target/aar/main/$name.aar" ] && [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    res_args+=(-S "$out/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" \
  -S src/main/res "${res_args[@]}" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

# aapt keeps '-' and '.' of resource names in R's fields; javac wants them as '_'.
find "$target/generated-sources/r" -name R.java -exec perl -pi -e \
  's/(static final int )([^=\s]+)/$1 . ($2 =~ tr{-.}{__}r)/e' {} +

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=com.syberex.srcapital
PROPS
