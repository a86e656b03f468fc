#!/bin/sh
# Unpacks the AAR dependencies, puts their classes on the class path, copies the icon font into the assets
# and builds R and the resource table (with the assets) with aapt.
set -e
cd "$1"
unzip -qo ptr.apklib -d ptr
for a in aars/*.aar; do n=$(basename "$a" .aar); mkdir -p "aar/$n"; unzip -qo "$a" -d "aar/$n"; [ -f "aar/$n/classes.jar" ] && unzip -qo "aar/$n/classes.jar" -d classes; done
res=""; pk=""
for d in aar/*; do
  [ -d "$d/res" ] && res="$res -S $d/res"
  pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
mkdir -p generated-sources/r assets
cp "$(find fa -name fontawesome-webfont.ttf | head -1)" assets/fontawesome-webfont.ttf
aapt package -f -m --auto-add-overlay -J generated-sources/r -M ../src/main/AndroidManifest.xml -S ../src/main/res -S ptr/res $res \
  -A assets -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_ --extra-packages "com.handmark.pulltorefresh.library${pk}"
