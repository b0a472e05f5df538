#!/usr/bin/env bash
# Called by the build (generate-sources): unpacks the AARs that Maven copied into target/aars, puts their
# classes in target/classes, and links their resources with the app's through aapt into R.java for every
# package (target/gen) and the resource table that Robolectric loads (target/app.ap_).
set -euo pipefail
cd target
mkdir -p classes gen
res=() pkgs=()
for aar in aars/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d classes; done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  [ -d "$d/res" ] || continue
  # aapt v1 takes an id only as <item type="id"/>
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F app.ap_ \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
