#!/usr/bin/env bash
# Prepares what Maven can't: the listed sources, the AARs' classes, and the resources through aapt.
# Usage: android.sh TARGET_DIR COMPILE_LIST (run by the pom in generate-sources).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$1
list=$2
framework=/usr/share/android-framework-res/framework-res.apk

# 1. The first commit's files that are in the build, copied so that javac and kotlinc see only them.
rm -rf "$target/compile-src"
mkdir -p "$target/compile-src"
(cd "$root/src/main/java" && grep -v -e '^\s*#' -e '^\s*$' "$list" | xargs -r cp --parents -t "$target/compile-src")

# 2. Each AAR (copied by maven-dependency-plugin into target/aar) unpacked, its classes onto the class paths.
mkdir -p "$target/classes"
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  [ -e "$dir/.unpacked" ] && continue
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'assets/*' AndroidManifest.xml R.txt -d "$dir" >/dev/null 2>&1 || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qqo "$jar" -x "META-INF/*" -d "$target/classes" 2>/dev/null || true; }
  done
  touch "$dir/.unpacked"
done

# 3. Resources: the app's first, then each library's; R for the app and each library package.
aapt dump resources "$framework" | sed -n 's/.*android:attr\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u > "$target/framework-attrs.txt"
res=(-S "$root/src/main/res")
while read -r dir; do res+=(-S "$dir"); done < <(python3 "$root/build/aar_res.py" "$target/framework-attrs.txt" \
  "$target/aar-res" $(ls -d "$target"/aar/*/res 2>/dev/null))
packages=()
for dir in "$target"/aar/*/; do
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" -I "$framework" \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/app.ap_" > "$target/aapt.log" 2>&1 \
  || { grep -v -e 'nothing matches overlay' -e '^$' "$target/aapt.log" >&2; exit 1; }

# 4. Robolectric reads the packaged resources.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.rallerex.vyprvpn.app
PROPS
