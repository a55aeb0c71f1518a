#!/usr/bin/env bash
# Called by Maven (generate-sources) after dependency:copy-dependencies put every AAR in
# target/aars (main) and target/test-aars (test-only). It
#  1. unpacks each AAR; its classes.jar (+ libs/*.jar) go into target/classes (test-aars: target/test-classes)
#  2. merges the app's res with every AAR's res in ONE aapt call -> R.java for the app and every
#     library package (target/generated-sources/r) + target/resources.ap_ (with assets/)
#  3. writes Robolectric's com/android/tools/test_config.properties into target/test-classes
# Usage: aapt-package.sh <basedir> <builddir>
set -euo pipefail
base=$1; out=$2
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "need aapt and $fw: see .ci/run" >&2; exit 1; }
unpack() { # <dir with *.aar> <classes output dir>
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$2" && jar xf "$j" && rm -rf META-INF); fi
    done
  done
}
unpack "$out/aars" "$out/classes"
unpack "$out/test-aars" "$out/test-classes"
res_args=(-S "$base/src/main/res"); pkgs=()
for d in "$out"/aars/*/; do
  if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); fi
  # a library needs its own R class if its R.txt lists anything
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools" "$out/tmp"  # tmp: surefire java.io.tmpdir
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -A "$base/src/main/assets" -I "$fw" \
  "${res_args[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.renmelix.naturephotoeditor
PROPS
