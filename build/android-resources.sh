#!/usr/bin/env bash
# Unpacks the AARs Maven resolved (classes onto the class paths, res and assets to aapt), copies the
# font assets from the machine's Lato package, and runs aapt once to make every R and the resource apk.
set -euo pipefail
base="$1"; target="$base/target"
aars="$target/aars"; out="$target/aar"; assets="$target/assets"; gen="$target/generated-sources/r"
rm -rf "$out" "$assets" "$gen"; mkdir -p "$out" "$assets" "$gen" "$target/classes" "$target/test-classes"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$assets/"
mkdir -p "$assets/fonts/lato" "$assets/fonts/zawgyi-one"
lato=/usr/share/fonts/truetype/lato
for f in Bold Regular Italic Light LightItalic; do cp "$lato/Lato-$f.ttf" "$assets/fonts/lato/Lato-$f.ttf"; done
cp "$lato/Lato-Regular.ttf" "$assets/fonts/zawgyi-one/zawgyi-one.ttf"
# Resource order for aapt: dependents before their dependencies.
order="design appcompat-v7 cardview-v7 customtabs recyclerview-v7 transition animated-vector-drawable support-vector-drawable support-fragment support-core-ui support-core-utils support-media-compat support-compat ahbottomnavigation autofittextview facebook-android-sdk"
resargs=(); packages="android.support.v7.widget"
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); dir="$out/$name"; mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  case "$name" in monitor-*|espresso-*) dest="$target/test-classes";; *) dest="$target/classes";; esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"; done
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$assets/"
done
for n in $order; do
  dir=$(ls -d "$out/$n"-[0-9]* 2>/dev/null | head -1)
  [ -n "$dir" ] && [ -d "$dir/res" ] || continue
  resargs+=(-S "$dir/res")
  packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${resargs[@]}" \
  -A "$assets" -J "$gen" --extra-packages "$packages" -F "$target/resources.ap_"
# The first commit holds the app's Manifest class; keep it rather than the generated twins.
find "$gen" -name Manifest.java -delete
