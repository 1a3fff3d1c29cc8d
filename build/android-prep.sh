#!/bin/bash
# Plain-Maven Android prep, run by maven-antrun-plugin in generate-sources (after dependency:copy-dependencies).
#  1. explode every AAR from target/aar-files into target/aars/<artifact>-<version>/  (+ small res fixes for aapt v1)
#  2. unzip their classes.jar (+ libs/*.jar) into target/classes  -> on the compile AND test class path;
#     test-scope-only AARs from target/test-aar-files -> target/test-classes
#  3. the sources both compilers read: src/main/java less the files listed in build/excluded-sources.txt
#     -> target/generated-sources/app; stubs/ less stubs/server/ -> target/generated-sources/stubs
#  4. Debian aapt (v1): app res + every AAR's res -> R.java for the app package, the app's other R packages
#     and every library package that has resources, and target/resources.ap_ (binary res + manifest) for Robolectric
set -euo pipefail
basedir=$1; target=$2; framework=$3; classes=$4; test_classes=$5; jetifier_cp=${6:-}

# AARs built on the old support library (their classes name android/support/... and no androidx/) are rewritten to AndroidX with
# Jetifier, once per AAR version (cached in target/jetified)
jetify_set() {  # $1 = dir with *.aar
  local f out
  mkdir -p "$target/jetified"
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    out=$target/jetified/$(basename "$f")
    if [ ! -f "$out" ]; then
      rm -f "$target/jetified/classes.jar"; unzip -qq -o "$f" classes.jar -d "$target/jetified" 2>/dev/null || true
      # (grep -c reads all of its input: grep -q would end the pipe early and fail it under pipefail)
      if [ -f "$target/jetified/classes.jar" ] && [ "$(unzip -p "$target/jetified/classes.jar" | grep -ac 'android/support/')" != 0 ] \
         && [ "$(unzip -p "$target/jetified/classes.jar" | grep -ac 'androidx/')" = 0 ]; then
        echo "jetifier: $(basename "$f")"
        java -cp "$jetifier_cp" "$basedir/build/Jetify.java" "$f" "$out.tmp" && mv "$out.tmp" "$out"
      else
        cp -p "$f" "$out"
      fi
    fi
    cp -p "$out" "$f"
  done
}

explode() {  # $1 = aar file, $2 = dest dir
  if [ ! -f "$2/.done" ] || [ "$1" -nt "$2/.done" ]; then
    rm -rf "$2"; mkdir -p "$2"
    unzip -qq -o "$1" -d "$2"
    rm -f "$2/lint.jar" "$2/annotations.zip"
    sanitize_res "$2/res"
    touch "$2/.done"
  fi
}
# aapt v1 rejects two things that AGP/aapt2 accept in library res/values:
#   <id name="x"/>                                           -> <item type="id" name="x"/>
#   <attr name="android:foo" format="..."/> in declare-styleable -> drop the format
sanitize_res() {
  [ -d "$1" ] || return 0
  find "$1" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
}
# explode all AARs of one set and unzip their classes into $3 (only when the set of AARs changed)
unpack_set() {  # $1 = dir with *.aar, $2 = explode root, $3 = class output dir
  mkdir -p "$2" "$3"
  local f d stamp="$3/.aar-set" now
  now=$(cd "$1" 2>/dev/null && ls -l --time-style=+%s *.aar 2>/dev/null | md5sum | cut -c1-32)
  for d in "$2"/*/; do [ -d "$d" ] && [ ! -f "$1/$(basename "$d").aar" ] && rm -rf "$d"; done   # prune stale versions
  [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$now" ] && { for f in "$1"/*.aar; do [ -f "$f" ] && explode "$f" "$2/$(basename "$f" .aar)"; done; return 0; }
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    d=$2/$(basename "$f" .aar); explode "$f" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d "$3"; done
  done
  rm -f "$3/META-INF/MANIFEST.MF"
  echo "$now" > "$stamp"
}
jetify_set "$target/aar-files"
unpack_set "$target/aar-files" "$target/aars" "$classes"
unpack_set "$target/test-aar-files" "$target/test-aars" "$test_classes"

# the one list of first-commit files that do not compile yet (README says why for each)
app_src=$target/generated-sources/app
rm -rf "$app_src" "$target/generated-sources/stubs"; mkdir -p "$app_src" "$target/generated-sources/stubs"
(cd "$basedir/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./|src/main/java/|' | sort) > "$target/all-sources.txt"
grep -v -e '^#' -e '^[[:space:]]*$' "$basedir/build/excluded-sources.txt" | sed 's/[[:space:]].*//' | sort -u > "$target/excluded.txt" || true
comm -23 "$target/all-sources.txt" "$target/excluded.txt" | sed 's|^src/main/java/||' > "$target/included.txt"
tar -C "$basedir/src/main/java" -cf - -T "$target/included.txt" | tar -C "$app_src" -xf -
[ -d "$basedir/stubs" ] && tar -C "$basedir/stubs" --exclude=./server -cf - . | tar -C "$target/generated-sources/stubs" -xf -
echo "sources: $(wc -l < "$target/included.txt") of $(wc -l < "$target/all-sources.txt") first-commit files in the build"

res_args=(-S "$basedir/src/main/res")   # aapt v1: the FIRST -S wins, later ones are overlays
pkgs=(com.melrato.exercise com.melrato.libbase com.garvotor.zhe.library_tencent_im)
for d in "$target"/aars/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  res_args+=(-S "${d%/}/res")
  [ -s "$d/R.txt" ] || continue        # library code that has resources references its own <package>.R
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

assets=()
[ -d "$basedir/src/main/assets" ] && assets=(-A "$basedir/src/main/assets")
[ -d "$target/pdfjs-assets" ] && assets+=(-A "$target/pdfjs-assets")   # the PDF.js viewer, unpacked by Maven from org.webjars:pdf-js

# stub "android" package holding the public attrs of API 30-35 (android:lStar, ...) with their real ids,
# included next to Debian's API-29 framework-res so newer AndroidX (core >= 1.7) links
ext=$target/framework-ext.apk
aapt package -f -x -M "$basedir/build/framework-ext/AndroidManifest.xml" -S "$basedir/build/framework-ext/res" -F "$ext"

gen=$target/generated-sources/aapt
rm -rf "$gen"; mkdir -p "$gen"
echo "aapt: ${#pkgs[@]} R packages, $(( ${#res_args[@]} / 2 )) res dirs"
rc=0
aapt package -f -m --auto-add-overlay \
  -M "$basedir/src/main/AndroidManifest.xml" \
  -I "$framework" -I "$ext" \
  "${res_args[@]}" "${assets[@]}" \
  -J "$gen" \
  --extra-packages "$extra" \
  -F "$target/resources.ap_" 2> "$target/aapt.log" || rc=$?
# drop the stub's harmless "ResourceType W ... entry count inconsistent / beyond type entryCount" lines
grep -v '^ResourceType W' "$target/aapt.log" >&2 || true
exit $rc
