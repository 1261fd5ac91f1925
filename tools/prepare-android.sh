#!/usr/bin/env bash
# Turns the project's AAR dependencies into something a plain JVM build can use, and builds the
# Android resources with Debian's aapt. Called by Maven (exec-maven-plugin, phase generate-sources).
#   $1 = project basedir, $2 = build directory (target)
# Inputs : target/android/aars-main.txt, aars-test.txt (written by maven-dependency-plugin build-classpath)
# Outputs: target/classes/**            classes.jar + libs/*.jar of every compile-scope AAR
#          target/test-classes/**       same for test-only AARs (androidx.test:monitor, ...)
#          target/generated-sources/r   R.java for the app package, the library packages and EXTRA_R_PACKAGES
#          target/android/resources.ap_ compiled resources + manifest (+ assets) for Robolectric
#          target/test-classes/com/android/tools/test_config.properties  (tells Robolectric where those are)
set -euo pipefail
BASE=$(cd "$1" && pwd); T=$(cd "$2" && pwd)
A=$T/android
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets
EXTRA_R_PACKAGES=${EXTRA_R_PACKAGES:-}        # e.g. "res:app:core" - more packages that get an identical R
mkdir -p "$A/aar" "$A/res" "$A/assets" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

list() { tr ':' '\n' < "$1" | grep '\.aar$' || true; }

# 1. unpack each AAR once; copy its classes (classes.jar + libs/*.jar) into an output dir.
#    META-INF/*.kotlin_module files are renamed per AAR so that two modules of the same name can't clash.
unpack() { # aar destdir
  local aar=$1 dest=$2 name; name=$(basename "$aar" .aar)
  local d=$A/aar/$name
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d/classes"
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$d/classes"
    done
    if [ -d "$d/classes/META-INF" ]; then
      for m in "$d"/classes/META-INF/*.kotlin_module; do
        [ -f "$m" ] && mv "$m" "$d/classes/META-INF/${name}__$(basename "$m")"
      done
    fi
    touch "$d/.done"
  fi
  cp -a "$d/classes/." "$dest/"
  echo "$d"
}
MAIN_DIRS=(); for f in $(list "$A/aars-main.txt"); do MAIN_DIRS+=("$(unpack "$f" "$T/classes")"); done
for f in $(list "$A/aars-test.txt"); do
  if ! grep -qF "$f" "$A/aars-main.txt"; then unpack "$f" "$T/test-classes" > /dev/null; fi
done

# 2. library resources: copy, with a few fixes so that API-29 aapt can link them (tools/fix-res.py).
RES_ARGS=(-S "$APP_RES"); LIB_R=()
for d in "${MAIN_DIRS[@]}"; do
  name=$(basename "$d")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -f "$d/R.txt" ] && LIB_R+=("$pkg=$d/R.txt")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    out=$A/res/$name
    if [ ! -f "$out.done" ]; then
      rm -rf "$out"; cp -a "$d/res" "$out"
      python3 "$BASE/tools/fix-res.py" "$out"
      touch "$out.done"
    fi
    RES_ARGS+=(-S "$out")
  fi
  if [ -d "$d/assets" ]; then cp -an "$d/assets/." "$A/assets/"; fi
done
if [ -d "$APP_ASSETS" ]; then cp -a "$APP_ASSETS/." "$A/assets/"; fi

# 3. aapt: full R.java for the app package (+ identical copies in EXTRA_R_PACKAGES), R.txt and resources.ap_
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
R_OUT=$T/generated-sources/r
rm -rf "$R_OUT"; mkdir -p "$R_OUT"
EXTRA_ARGS=(); [ -n "$EXTRA_R_PACKAGES" ] && EXTRA_ARGS=(--extra-packages "$EXTRA_R_PACKAGES")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK" "${RES_ARGS[@]}" -A "$A/assets" \
  -J "$R_OUT" "${EXTRA_ARGS[@]}" --output-text-symbols "$A" \
  -F "$A/resources.ap_"
cp "$MANIFEST" "$A/AndroidManifest.xml"
# library R classes: only each library's own symbols (from its R.txt), IDs from the app's R.txt
python3 "$BASE/tools/gen-r.py" "$A/R.txt" "$R_OUT" "${LIB_R[@]}"

# 4. tell Robolectric (binary resources mode) where everything is
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$A/AndroidManifest.xml
android_merged_assets=$A/assets
android_resource_apk=$A/resources.ap_
android_custom_package=$APP_PKG
PROPS
