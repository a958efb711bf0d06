#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied into
# target/aar, brings react-native-splash-screen from npm, makes R for the app and every library
# package with one aapt run, and writes the file through which Robolectric finds the app.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
SPLASH=react-native-splash-screen-3.3.0
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r \
         $T/generated-sources/npm/org/devio/rn/splashscreen $T/npm

res=(-S src/main/res)
packages=(org.devio.rn.splashscreen)
for aar in $T/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ -f "$T/aar/main/$name.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
  if [ ! -f "$dir/.unpacked" ] || [ ! -d "$out/META-INF" ]; then
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*.SF' 'META-INF/*.RSA'
    touch "$dir/.unpacked"
  fi
  if [ "$out" = "$T/classes" ]; then
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    packages+=("$(grep -o ' package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done

if [ ! -f "$T/npm/package/android/src/main/java/org/devio/rn/splashscreen/SplashScreen.java" ]; then
  (cd $T/npm && npm pack --silent "${SPLASH%-*}@${SPLASH##*-}" >/dev/null && tar xzf "$SPLASH.tgz")
fi
cp $T/npm/package/android/src/main/java/org/devio/rn/splashscreen/SplashScreen.java \
   $T/generated-sources/npm/org/devio/rn/splashscreen/
# its refs.xml only points launch_screen at the app's own layout, which aapt refuses as a duplicate
mkdir -p $T/npm/res/values
cp $T/npm/package/android/src/main/res/values/styles.xml $T/npm/res/values/
res+=(-S $T/npm/res)

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -I $FRAMEWORK \
     -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
# the app's Manifest class is kept in src/main/java
rm -f $T/generated-sources/r/com/allanor/kuaidi/Manifest.java

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.allanor.kuaidi
EOF
