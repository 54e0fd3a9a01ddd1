#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml): unpacks the support library AARs onto
# the class path and makes R and the compiled resources with Debian's aapt.
# Usage: android-prepare.sh <target dir>
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi

# Unzips each AAR of a list (Maven's order) into <dir>/<name>, and its jars into <classes>.
unpack() {
  local list=$1 classes=$2
  mkdir -p "$classes"
  { tr ':' '\n' < "$list"; echo; } | while read -r aar; do
    [ -n "$aar" ] || continue
    # The group's last part too: android.arch.core and .lifecycle both have runtime-1.1.1.aar.
    local dir="$target/aars/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # unzip says 11 when no META-INF entry was there to leave out.
      if [ -f "$jar" ]; then unzip -qq -o "$jar" -x 'META-INF/*' -d "$classes" 2>/dev/null || [ $? -eq 11 ]; fi
    done
    echo "$dir"
  done
}

unpack "$target/aars-main.txt" "$target/classes" > "$target/aar-dirs-main.txt"
# Test-only AARs (Robolectric's androidx.test) go to the test classes.
tr ':' '\n' < "$target/aars-test.txt" | grep -vxF -f <(tr ':' '\n' < "$target/aars-main.txt") \
  | tr '\n' ':' > "$target/aars-test-only.txt" || true
unpack "$target/aars-test-only.txt" "$target/test-classes" > /dev/null

res=(-S "$base/src/main/res")
while read -r dir; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done < "$target/aar-dirs-main.txt"

extra=android.support.design:android.support.compat:android.support.coordinatorlayout:android.support.transition:android.support.v7.cardview:android.support.v7.appcompat:android.support.v7.recyclerview:android.support.mediacompat
mkdir -p "$target/generated-sources/r" "$target/android"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res[@]}" "${assets[@]}" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/android/resources.ap_"
