#!/usr/bin/env bash
# Run by Maven at generate-sources (see pom.xml), in target/: unpacks the AARs' classes (Maven puts no AAR
# on a class path), makes R and the resource package with aapt, and tells Robolectric where they are.
# Arguments: the project's base directory, the framework-res.apk to link against.
set -e
base=$1; framework=$2
mkdir -p classes test-classes/com/android/tools aarjars generated-sources/r alipay
for a in aar/*.aar test-aar/*.aar; do
  n=$(basename "$a" .aar); out=classes
  case $a in test-aar/*) out=test-classes;; esac
  unzip -p "$a" classes.jar > "aarjars/$n.jar"
  unzip -qo "aarjars/$n.jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]  # 11: no META-INF to leave out
done
# The Alipay SDK reads its own R (com.alipay.sdk.R), made here from its resources.
unzip -qo aar/com.alipay.sdk.alipaysdk-android-*.aar 'res/*' -d alipay
# So does AppCompat (android.support.v7.appcompat.R, read when Glide loads a placeholder), from its resources
# and those of support-compat that they refer to.
unzip -qo aar/com.android.support.appcompat-v7-*.aar 'res/*' -d appcompat
unzip -qo aar/com.android.support.support-compat-*.aar 'res/*' -d compat
aapt package -f -m -J generated-sources/r -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  -S alipay/res -S appcompat/res -S compat/res --auto-add-overlay \
  --extra-packages com.alipay.sdk:android.support.v7.appcompat -I "$framework" -F resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.sysalix.shengshi\n' \
  "$PWD/resources.ap_" "$base/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
