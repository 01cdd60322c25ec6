#!/usr/bin/env bash
# Android steps that Maven has no plugin for here: unpack the AARs onto the class paths, patch
# their resources where Debian's aapt v1 rejects them, make resources.ap_ and the R classes.
set -euo pipefail
base=$1 target=$2 frameworkres=$3
aars=$target/aar-unpacked classes=$target/classes
mkdir -p "$aars" "$classes" "$target/test-classes/com/android/tools"

unpack() { # aar, class folder
  local dir=$aars/$(basename "$1" .aar)
  if [ ! -e "$dir/.done" ]; then
    rm -rf "$dir"; unzip -q -o "$1" -d "$dir"
    [ -d "$dir/res" ] && find "$dir/res" -maxdepth 1 -type d -regex '.*-v[0-9]+' | while read -r d; do
      if [ "${d##*-v}" -gt 29 ]; then rm -rf "$d"; fi; done
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="fraction">\2</item>#g' {} +
      for f in $(grep -rhoE '<item name="[^"]*" type="fraction">' "$dir/res" | cut -d'"' -f2); do
        grep -rl "@dimen/$f\b" "$dir/res" | xargs -r sed -i "s#@dimen/$f\b#@fraction/$f#g"; done
      find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.done"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
    unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$2" 2>/dev/null || true
  done
}
for aar in "$target"/aars/*.aar; do unpack "$aar" "$classes"; done
for aar in "$target"/test-aars/*.aar; do unpack "$aar" "$target/test-classes"; done

# R for the app, the sources' own libraries and each AAR whose classes read their own R
packages=com.daltanor.commonuicomponents:com.dorlaren:com.daltanor.penny
resdirs=()
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] || continue
  resdirs+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -f "$dir/classes.jar" ] && unzip -p "$dir/classes.jar" | grep -ac "${pkg//.//}/R\\$" >/dev/null; then packages=$packages:$pkg; fi
done
gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen" "$base/src/main/res" "$base/src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${resdirs[@]}" -A "$base/src/main/assets" -I "$frameworkres" -J "$gen" \
  --extra-packages "$packages" -F "$target/resources.ap_"
find "$gen" -name R.java > "$target/r-sources.txt"
javac -nowarn -encoding UTF-8 --release 17 -d "$classes" @"$target/r-sources.txt"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.daltanor.phonecooler
PROPS
