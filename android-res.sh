#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project's root. Unpacks the AARs that Maven copied to
# target/aar/main and target/aar/test: their classes into target/classes and target/test-classes,
# their res/ beside them. Then Debian's aapt builds the R classes of the app and of every library
# package, and the resource package that Robolectric loads (test_config.properties tells it where).
set -euo pipefail
t=target
res=(-S src/main/res)
pkgs=()
for scope in main test; do
  out=$t/classes
  [ $scope = test ] && out=$t/test-classes
  for aar in $t/aar/$scope/*.aar; do
    d=$t/aar/unpacked/$(basename "$aar" .aar)
    mkdir -p "$d" "$out"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    if [ $scope = main ]; then
      if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
  done
done

# API 29's framework (the one Debian ships) has no android:lStar, and aapt v1 rejects <id name="x"/>.
find $t/aar/unpacked -path '*/res/*' -name '*.xml' -exec sed -i \
  -e '/<attr name="android:lStar"/d' -e 's/ android:lStar="[^"]*"//' \
  -e 's/<id name="\([^"]*\)" *\/>/<item name="\1" type="id"\/>/' {} +

mkdir -p $t/generated-sources/r $t/android $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J $t/generated-sources/r -F $t/android/resources.ap_
javac -nowarn -d $t/classes $(find $t/generated-sources/r -name R.java)

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/android/resources.ap_
android_custom_package=com.example.visitasc
EOF
