#!/usr/bin/env bash
# Run by Maven at generate-sources (see pom.xml), in target/: unpacks the AARs' classes (Maven puts no AAR
# on a class path), makes R and the resource package with aapt, and tells Robolectric where they are.
# Arguments: the project's base directory, the framework-res.apk to link against.
set -e
base=$1; framework=$2
mkdir -p classes test-classes/com/android/tools aarjars generated-sources/r aarres
for a in aar/*.aar test-aar/*.aar; do
  n=$(basename "$a" .aar); out=classes
  case $a in test-aar/*) out=test-classes;; esac
  unzip -p "$a" classes.jar > "aarjars/$n.jar"
  unzip -qo "aarjars/$n.jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]  # 11: no META-INF to leave out
done
# Each AAR with resources reads its own R (e.g. com.alipay.sdk.R, android.support.v7.appcompat.R, which Glide
# reaches), made here with the app's from all their resources, as an Android build does.
res=(); pkgs=()
for a in aar/*.aar; do
  n=$(basename "$a" .aar)
  unzip -Z1 "$a" | grep -q '^res/' || continue
  rm -rf "aarres/$n"; unzip -qo "$a" 'res/*' AndroidManifest.xml -d "aarres/$n"
  res+=(-S "aarres/$n/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aarres/$n/AndroidManifest.xml" | head -1)")
done
aapt package -f -m -J generated-sources/r -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res[@]}" --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I "$framework" -F resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.sysalix.shengshi\n' \
  "$PWD/resources.ap_" "$base/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
