#!/bin/bash
# unpack every AAR's classes into target/classes and res into target/aar-res/NAME; run aapt for R and the resource apk
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-res; mkdir -p $T/aar-res $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
pkgs="com.netease.nim.uikitKf"; resargs=""
for a in $T/aar/*.aar; do
  n=$(basename $a .aar)
  mkdir -p $T/aar-res/$n
  unzip -qo $a -d $T/aar-res/$n 'res/*' AndroidManifest.xml classes.jar 2>/dev/null || true
  [ -f $T/aar-res/$n/classes.jar ] && unzip -qo $T/aar-res/$n/classes.jar -d $T/classes -x 'META-INF/*'
  if [ -d $T/aar-res/$n/res ] && [ -n "$(ls $T/aar-res/$n/res)" ]; then
    find $T/aar-res/$n/res -name '*.xml' -path '*values*' -exec sed -i -E 's@<id name="([^"]+)"( */>|></id>)@<item type="id" name="\1"/>@g; /android:lStar/d' {} +
    p=$(grep -o 'package="[^"]*"' $T/aar-res/$n/AndroidManifest.xml | cut -d'"' -f2)
    pkgs="$pkgs:$p"; resargs="$resargs -S $T/aar-res/$n/res"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $resargs $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages $pkgs -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.melriza.tcpnim
P
