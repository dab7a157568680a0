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

# 2. Each AAR (copied by maven-dependency-plugin into target/aar) unpacked, its classes (with the
#    .kotlin_module files that make Kotlin's top-level functions visible) onto the class paths.
mkdir -p "$target/classes"
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  [ -e "$dir/.classes" ] && continue
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'assets/*' AndroidManifest.xml R.txt -d "$dir" >/dev/null 2>&1 || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qqo "$jar" -x META-INF/MANIFEST.MF -d "$target/classes" 2>/dev/null || true; }
  done
  touch "$dir/.classes"
done

# 3. Resources through aapt2: each library's (rewritten by aar_res.py, compiled once) as overlays in
#    turn, then the app's; R for the app and for each library package.
libraries=$(ls "$target"/aar/*.aar | md5sum)
if [ "$(cat "$target/flat/.done" 2>/dev/null)" != "$libraries" ]; then
  rm -rf "$target/flat" && mkdir -p "$target/flat"
  aapt2 dump resources "$framework" | sed -n 's/^ *resource 0x[0-9a-f]* attr\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u > "$target/framework-attrs.txt"
  # The old support library's last, so that AndroidX's definitions of the attributes they share
  # stand; its files overlaid first, so that AndroidX's layouts of the same names win.
  support=$(grep -l 'package="android\.\(support\|arch\)' "$target"/aar/*/AndroidManifest.xml | xargs -r dirname)
  python3 "$root/build/aar_res.py" "$target/framework-attrs.txt" "$target/aar-res" \
    $(grep -L 'package="android\.\(support\|arch\)' "$target"/aar/*/AndroidManifest.xml | xargs -r dirname | sed 's|$|/res|') \
    $(echo "$support" | sed 's|$|/res|') |
    while read -r dir; do
      name=$(basename "$(dirname "$dir")")
      echo "$support" | grep -q "/${name#*-}$" && order=a || order=b
      aapt2 compile --dir "$dir" -o "$target/flat/$order$name.zip"
    done
  echo "$libraries" > "$target/flat/.done"
fi
aapt2 compile --dir "$root/src/main/res" -o "$target/app-res.zip"
packages=()
for dir in "$target"/aar/*/; do
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
overlays=()
for zip in "$target"/flat/*.zip "$target/app-res.zip"; do overlays+=(-R "$zip"); done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt2 link --auto-add-overlay -I "$framework" --manifest "$root/src/main/AndroidManifest.xml" \
  "${overlays[@]}" "${assets[@]}" --extra-packages "$extra" --java "$target/generated-sources/r" \
  -o "$target/app.ap_"
# The support packages' R.layout.X name the support library's own layout, supportlib_X (aar_res.py).
find "$target/generated-sources/r/android/support" -name R.java -exec perl -0pi -e 's{(class layout \{.*?\n  \})}{my $b = $1;
  my %v = $b =~ /\bsupportlib_(\w+)=(0x\w+);/g; $b =~ s/\b(\w+)=0x\w+;/exists $v{$1} ? "$1=$v{$1};" : $&/ge; $b}se' {} +

# 4. Robolectric reads the packaged resources.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.rallerex.vyprvpn.app
PROPS
