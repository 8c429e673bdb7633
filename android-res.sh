#!/bin/bash
# Runs in generate-sources, after maven-dependency-plugin copied the AARs to target/aar/{main,test}.
# 1) main AARs: classes.jar -> target/classes, res/ -> aapt, manifest package -> --extra-packages
# 2) test AARs (androidx.test:monitor, ...): classes.jar -> target/test-classes
# 3) sqlite3 builds the transit database asset myttc_db from src/main/sql/myttc_db.sql into target/assets
# 4) aapt -> target/generated-sources/r/**/R.java + target/resources.ap_ (with assets)
# 5) Robolectric build-system properties -> target/test-classes/com/android/tools/test_config.properties
set -euo pipefail
T=target
res=(-S src/main/res); pkgs=()
for aar in $T/aar/main/*.aar; do
  d=$T/aar/exploded/$(basename "$aar" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d $T/classes
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for aar in $T/aar/test/*.aar; do
  unzip -p "$aar" classes.jar > $T/aar/classes.jar
  unzip -qo $T/aar/classes.jar -d $T/test-classes
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools $T/assets
rm -f $T/assets/myttc_db
sqlite3 $T/assets/myttc_db < src/main/sql/myttc_db.sql
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A $T/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
PROPS
