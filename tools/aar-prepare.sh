#!/usr/bin/env bash
# Consumes the AARs Maven resolved, as the Android Gradle plugin would (there is none here): their classes go on the
# classpath, and Debian's aapt compiles the app's res/ with every library's res/ into R classes and resources.ap_,
# the binary resources Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
base=$1; target=$2; aar=$target/aar; gen=$target/generated-sources/aapt
rm -rf "$aar/res" "$aar/test-classes" "$gen"
mkdir -p "$aar/exploded" "$aar/res" "$aar/test-classes" "$target/classes" "$gen"

unpack() { # AAR file, folder for its classes
  local d="$aar/exploded/$(basename "$1" .aar)"
  [ -d "$d" ] || unzip -qo "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
}

main=$(tr ':' '\n' < "$aar/main-aars.txt")
sources=(-S "$base/src/main/res")
packages=()
for f in $main; do
  unpack "$f" "$target/classes"
  d="$aar/exploded/$(basename "$f" .aar)"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    python3 "$base/tools/aar-res-sanitize.py" "$d/res" "$aar/res/$(basename "$d")"
    sources+=(-S "$aar/res/$(basename "$d")")
  fi
  if [ -s "$d/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
for f in $(tr ':' '\n' < "$aar/test-aars.txt"); do
  case " $main " in *" $f "*) ;; *) unpack "$f" "$aar/test-classes" ;; esac
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${sources[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" --extra-packages "$extra" \
  --output-text-symbols "$aar" -F "$aar/resources.ap_"
