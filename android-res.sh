#!/bin/sh
# What the Android Gradle plugin would do with AARs, for a Maven build tested under Robolectric.
# Called by the pom at generate-sources, after maven-dependency-plugin copied the AARs to
# TARGET/aar/main and TARGET/aar/test:
#   android-res.sh TARGET MANIFEST RES_DIR FRAMEWORK_RES_APK
# 1. unpacks every AAR; its classes.jar and libs/*.jar go into TARGET/classes (test AARs: TARGET/test-classes);
# 2. compiles the app's res/ and every AAR's res/ with Debian's aapt into one resource table,
#    TARGET/resources.ap_, and writes the R.java of each AAR package that has resources (R.txt not
#    empty) to TARGET/generated-sources/r, with the ids of that table;
# 3. checks that every id in the checked-in R.java files is the id aapt gave (res/values/public.xml
#    pins them); aapt's own R.java of the app package is dropped.
set -eu
T=$1 MANIFEST=$2 APPRES=$3 FW=$4
AAR=$T/aar GEN=$T/generated-sources/r RES=$T/aar-res
for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "$tool missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
rm -rf "$GEN" "$RES"; mkdir -p "$GEN" "$RES" "$T/classes" "$T/test-classes"

set --
for f in "$AAR"/main/*.aar "$AAR"/test/*.aar; do
  [ -f "$f" ] || continue
  d=${f%.aar} n=$(basename "${f%.aar}")
  rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$f" -d "$d"
  case $f in "$AAR"/main/*) out=$T/classes ;; *) out=$T/test-classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out"
  done
  [ -d "$d/res" ] || continue
  cp -r "$d/res" "$RES/$n"
  # aapt v1 knows neither aapt2's <id name=".."/> nor android:lStar (API 31; framework-res.apk is API 29).
  # The stand-in attr keeps the field R.styleable.ColorStateListItem_android_lStar that androidx.core reads.
  find "$RES/$n" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
  set -- "$@" -S "$RES/$n"
done

PKGS=$(for r in "$AAR"/*/*/R.txt; do
         [ -s "$r" ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' "$(dirname "$r")/AndroidManifest.xml"
       done | sort -u | paste -sd: -)
APP=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
# framework-res.apk (API 29) knows no foregroundServiceType camera|microphone (API 30): aapt gets a copy
# without it; Robolectric reads the manifest itself.
mkdir -p "$T/aapt-manifest"
sed 's/ android:foregroundServiceType="[^"]*"//' "$MANIFEST" > "$T/aapt-manifest/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$T/aapt-manifest/AndroidManifest.xml" -S "$APPRES" "$@" -I "$FW" \
  -F "$T/resources.ap_" -J "$GEN" --output-text-symbols "$T" ${PKGS:+--extra-packages "$PKGS"}
rm -f "$GEN/$(echo "$APP" | tr . /)/R.java"

for r in $(grep -rl --include=R.java '^public final class R ' "$(dirname "$MANIFEST")/java"); do
  awk -v rtxt="$T/R.txt" -v file="$r" '
    BEGIN { while ((getline l < rtxt) > 0) { split(l, f, " "); if (f[1] == "int") id[f[2] "/" f[3]] = f[4] } }
    /static final class/ { t = $0; sub(/.*class /, "", t); sub(/[ {].*/, "", t) }
    /static int [A-Za-z0-9_]+ = [0-9]+;/ { n = $0; sub(/.*static int /, "", n); v = n; sub(/ =.*/, "", n)
      sub(/.*= /, "", v); sub(/;.*/, "", v)
      if (!((t "/" n) in id)) { print file ": " t "/" n " is not in the resource table"; bad = 1 }
      else if (id[t "/" n] != sprintf("0x%08x", v)) { print file ": " t "/" n " is " v ", aapt gave " id[t "/" n]; bad = 1 } }
    END { exit bad }' "$r"
done
