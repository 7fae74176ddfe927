#!/usr/bin/env bash
# Unpacks the support library's AARs (classes into target/classes, resources for aapt), takes
# androidx.test:monitor's classes out for the tests, and makes com.person.reader.R and the resource
# apk with Debian's aapt. Run by maven-antrun-plugin in generate-sources: resources.sh <basedir> <target>
set -euo pipefail
base=$1 target=$2
fwres=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar-unpacked" "$target/classes" "$target/generated-sources/r" "$target/no-implicit-sources"

res_args=(-S "$base/src/main/res")
packages=()
while IFS= read -r aar; do
  rel=${aar#$target/aar/}
  dir=$target/aar-unpacked/$(dirname "$rel" | tr / .)
  if [[ ! -d $dir ]]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [[ -f $dir/classes.jar ]]; then
      unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' || (( $? == 11 )) # 11: no META-INF
    fi
  fi
  [[ -d $dir/res ]] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [[ -n $pkg ]] && packages+=("$pkg")
done < <(find "$target/aar" -name '*.aar' | sort)

for aar in "$target"/test-aar/*.aar; do
  [[ -f $aar ]] || continue
  [[ -f $target/test-aar/monitor-classes.jar ]] || unzip -q -p "$aar" classes.jar > "$target/test-aar/monitor-classes.jar"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$base/src/main/assets" \
  -I "$fwres" -J "$target/generated-sources/r" -F "$target/reader.ap_" \
  --extra-packages "$extra"
