#!/usr/bin/env bash
# Prepares the Android parts of the Maven build (run by exec-maven-plugin at generate-sources):
# unpacks the AAR dependencies, fixes the aapt2-only syntax in their resources, puts their classes
# into target/classes, copies the sources that are built (src/main/java less the pom's exclusion
# list) to target/built-sources, runs aapt to make R and the resource package, and writes the
# properties that Robolectric reads.
# Usage: android-prep.sh BASEDIR EXTRA_PACKAGES EXCLUDED_PATTERNS
set -euo pipefail
base="$1"; extra="$2"; excluded="${3:-}"
t="$base/target"
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/aars" "$t/classes" "$t/generated-sources/r" "$t/test-classes"

# 1. AARs
res_args=()
pkgs="$extra"
for aar in "$t"/aar-files/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  d="$t/aars/$name"
  if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && unzip -qo "$aar")
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"[[:space:]]*/>#<attr name="\1"/>#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    if [ -f "$d/classes.jar" ]; then (cd "$t/classes" && unzip -qo "$d/classes.jar"); fi
    if [ -d "$d/libs" ]; then for j in "$d"/libs/*.jar; do [ -e "$j" ] && (cd "$t/classes" && unzip -qo "$j"); done; fi
    touch "$d/.done"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs="$pkgs:$p"
  fi
done
rm -rf "$t/classes/META-INF/"*.SF "$t/classes/META-INF/"*.RSA "$t/classes/META-INF/"*.DSA

# 2. Sources that are built: src/main/java less the exclusion list
src="$t/built-sources"
rm -rf "$src"; mkdir -p "$src"
(cd "$base/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##') > "$t/all-sources.txt"
set -f
: > "$t/excluded-sources.txt"
while read -r f; do
  for p in $excluded; do if [[ "$f" == $p ]]; then echo "$f" >> "$t/excluded-sources.txt"; break; fi; done
done < "$t/all-sources.txt"
set +f
{ grep -vxF -f "$t/excluded-sources.txt" "$t/all-sources.txt" || true; } | while read -r f; do
  mkdir -p "$src/$(dirname "$f")"; cp "$base/src/main/java/$f" "$src/$f"
done
if [ -d "$base/stubs/java" ]; then cp -r "$base/stubs/java/." "$src/"; fi

# 3. aapt
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$fw" --extra-packages "$pkgs" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

# 4. Robolectric
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.ixvelia.wype
P
