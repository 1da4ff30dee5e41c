#!/bin/bash
# Runs in Maven's generate-sources phase (cwd = project basedir).
# Input : target/aar/main/*.aar, target/aar/test/*.aar (maven-dependency-plugin copy-dependencies)
# Output: AAR classes.jar (+ libs/*.jar) unpacked into target/classes resp. target/test-classes,
#         target/generated-sources/r/**/R.java (app + every library package with resources),
#         target/resources.ap_ (binary resources + manifest, read by Robolectric via test_config).
set -euo pipefail
T=target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
X=$T/aar/x
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unpack_classes() { # aar-dir dest-classes-dir
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
  rm -rf "$2/META-INF/MANIFEST.MF" "$2/module-info.class" "$2/META-INF/versions"
}

for scope in main test; do
  for f in "$T/aar/$scope"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar)
    if [ "$scope" = test ] && [ -e "$T/aar/main/$n.aar" ]; then continue; fi
    d="$X/$scope/$n"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    if [ "$scope" = main ]; then unpack_classes "$d" "$T/classes"; else unpack_classes "$d" "$T/test-classes"; fi
  done
done

# --- sources: src/main/java and stubs/ staged without the files that are not in the build yet ---
A=$T/generated-sources/app
rm -rf "$A"; mkdir -p "$A"
cp -al src/main/java/. "$A"/
if [ -d stubs ]; then cp -al stubs/. "$A"/; fi
while read -r x; do
  [ -n "$x" ] || continue
  ( cd "$A" && rm -rf -- $x )
done <<< "${BUILD_EXCLUDED:-}"
find "$A" -type d -empty -delete

# --- resources (main scope only) ---
S=(-S src/main/res); PKGS=()
for d in "$X"/main/*/; do
  d=${d%/}
  if [ -d "$d/res" ]; then
    # aapt v1 compatibility fixes for resources written for aapt2:
    #  <id name="x"/>                      -> <item type="id" name="x"/>
    #  <attr format="float" name="android:alpha"/> in a styleable -> no format (else "already defined")
    { grep -rlE '<id name=|<attr format="[^"]*" name="android:' "$d/res" || true; } | xargs -r sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g'
    S+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# aapt v1 rejects forward references (@id/x used before android:id="@+id/x" in the same file):
# pre-declare every @+id as an <item type="id"/>.
mkdir -p "$X/ids/res/values"
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' src/main/res "$X"/main/*/res 2>/dev/null | sed 's#@+id/##' | sort -u \
    | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$X/ids/res/values/ids.xml"
S+=(-S "$X/ids/res")

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
if [ "${R_MODE:-full}" = full ]; then
  # classic aapt v1 way: one complete R.java per library package (~40k lines each)
  EXTRA=$(IFS=:; echo "${PKGS[*]}")
else
  EXTRA=""   # R_MODE=slim: only the app's R; library R classes subclass its nested classes
fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${S[@]}" -I "$FW" \
  -J "$T/generated-sources/r" ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$T/resources.ap_" ${ASSETS:+-A "$ASSETS"}
if [ "${R_MODE:-full}" = slim ]; then
  # JVM field resolution searches superclasses, so getstatic androidx/appcompat/R$attr.x finds
  # com/example/app/R$attr.x; library bytecode never inlined these (non-final in library builds).
  APP_R="$T/generated-sources/r/${APP_PKG//.//}/R.java"
  sed -i -E 's/^(\s*)public static final class ([a-z_]+) \{/\1public static class \2 {/' "$APP_R"
  NESTED=$(sed -n -E 's/^\s*public static class ([a-z_]+) \{.*/\1/p' "$APP_R")
  for p in "${PKGS[@]}" ${R_PACKAGES:-}; do
    [ "$p" = "$APP_PKG" ] && continue
    f="$T/generated-sources/r/${p//.//}/R.java"; mkdir -p "$(dirname "$f")"
    { echo "package $p;"; echo "public final class R {"; echo "  private R() {}"
      for c in $NESTED; do echo "  public static final class $c extends $APP_PKG.R.$c {}"; done
      echo "}"; } > "$f"
  done
fi
echo "aar-prepare: $(ls "$X"/main | wc -l) main AARs, $(ls "$X"/test 2>/dev/null | wc -l) test AARs, R for ${#PKGS[@]} library packages"
