#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the AAR and apklib libraries onto the
# class path and links the app's resources with aapt (R classes + the resource table Robolectric loads).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/unpacked $t/generated-sources/r
res=(-S src/main/res)
pkgs=()
for a in $t/aars/*.aar $t/aars/*.apklib; do
  [ -e "$a" ] || continue
  n=$(basename "$a"); n=${n%.*}
  case "$a" in *.apklib) d=$t/unpacked/pulltorefresh ;; *) d=$t/unpacked/$n ;; esac
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && { unzip -qo "$j" -d $t/classes -x "META-INF/*" || [ $? = 11 ]; }; done
  fi
  [ "$n" = com.aliyun.dpa.oss-android-sdk ] && continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
pkgs+=(com.bigkoo.pickerview)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
