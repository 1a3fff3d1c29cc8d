#!/bin/bash
# Development check, not part of the build: javac over every Java file of src/main/java (less the *.2.* files),
# stubs/ (less stubs/server/) and a fresh aapt R, keeping all errors, into a scratch folder. Kotlin is left out,
# so Java's uses of Kotlin classes show as errors here. Run `mvn -B -q compile` once before (it explodes the AARs).
# Usage: [EXTRA_CP=dir-or-jars] build/check.sh [scratch-dir]     errors land in <scratch-dir>/errors.txt; a count per file is printed.
set -uo pipefail
base=$(cd "$(dirname "$0")/.." && pwd); t=$base/target
out=${1:-/tmp/check-$$}; rm -rf "$out"; mkdir -p "$out/r" "$out/classes"
[ -s "$t/jar-cp.txt" ] || (cd "$base" && mvn -B -q -o dependency:build-classpath -Dmdep.includeScope=compile -Dmdep.outputFile="$t/jar-cp.txt" >/dev/null)
cp=$(tr ':' '\n' < "$t/jar-cp.txt" | grep '\.jar$' | paste -sd: -)
for j in "$t"/aars/*/classes.jar "$t"/aars/*/libs/*.jar; do [ -f "$j" ] && cp=$cp:$j; done
cp=$cp${EXTRA_CP:+:$EXTRA_CP}:$HOME/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar
res=(-S "$base/src/main/res"); pk=(com.melrato.exercise com.melrato.libbase com.garvotor.zhe.library_tencent_im)
for d in "$t"/aars/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  res+=(-S "${d%/}/res"); [ -s "$d/R.txt" ] || continue
  pk+=("$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')")
done
rdir=$out/r
if ! aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
     -I "$t/framework-ext.apk" "${res[@]}" -J "$rdir" --extra-packages "$(printf '%s\n' "${pk[@]}" | sort -u | paste -sd: -)" 2> "$out/aapt.log"; then
  grep -v '^ResourceType W' "$out/aapt.log" | grep -v libpng | head -20; echo "aapt failed: using the last R of target/"; rdir=$t/generated-sources/aapt
fi
{ find "$base/src/main/java" -name '*.java' -not -name '*.2.java'; find "$base/stubs" -name '*.java' -not -path "$base/stubs/server/*" 2>/dev/null; find "$rdir" -name '*.java'; } > "$out/files.txt"
javac -nowarn -encoding UTF-8 -proc:none -Xmaxerrs 100000 -d "$out/classes" -cp "$cp" @"$out/files.txt" > "$out/errors.txt" 2>&1
grep -E '^/[^:]+\.java:[0-9]+: error' "$out/errors.txt" | cut -d: -f1 | sed "s|^$base/||" | sort | uniq -c | sort -rn > "$out/per-file.txt"
echo "$(grep -c ': error' "$out/errors.txt") errors in $(wc -l < "$out/per-file.txt") files; details: $out/errors.txt, $out/per-file.txt"
