#!/usr/bin/env bash
# Android steps that Maven cannot do by itself. Called by exec-maven-plugin from `mvn test`.
#   android-build.sh resources   (phase generate-sources)
#       - unpacks every AAR copied by maven-dependency-plugin (target/aar-files, target/aar-test-files)
#       - puts each AAR's classes.jar and libs/*.jar into target/classes (test AARs: target/test-classes)
#       - runs aapt (aapt 1, Debian) over src/main/res + every AAR's res/ as overlays:
#         R.java (final ids) for the app package and every AAR package -> target/generated-sources/r
#         resource apk for Robolectric -> target/app-resources.ap_
#       - writes com/android/tools/test_config.properties (read by RobolectricTestRunner) into target/test-classes
#   android-build.sh dedupe-bindings   (phase generate-resources, after the proc:only ButterKnife run)
#       - deletes every generated *_ViewBinding.java that has a committed twin under src/main/java
set -euo pipefail

BASEDIR=${BASEDIR:-$(pwd)}
TARGET=${TARGET:-$BASEDIR/target}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=${MANIFEST:-$BASEDIR/src/main/AndroidManifest.xml}
APP_RES=${APP_RES:-$BASEDIR/src/main/res}
APP_ASSETS=${APP_ASSETS:-$BASEDIR/src/main/assets}
R_DIR=${R_DIR:-$TARGET/generated-sources/r}
BK_DIR=${BK_DIR:-$TARGET/generated-sources/butterknife}
RES_APK=${RES_APK:-$TARGET/app-resources.ap_}

die() { echo "android-build.sh: $*" >&2; exit 1; }

# unpack_aars <dir of .aar files> <unpack root> <classes dir>
unpack_aars() {
  local src=$1 root=$2 classes=$3 aar name d j
  [ -d "$src" ] || return 0
  mkdir -p "$root" "$classes"
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    d=$root/$name
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -q -o "$j" -d "$classes"
    done
    rm -f "$classes/META-INF/MANIFEST.MF"
  done
}

cmd_resources() {
  command -v "$AAPT" >/dev/null || die "aapt not found: apt-get install -y aapt android-framework-res"
  [ -f "$FRAMEWORK_RES" ] || die "$FRAMEWORK_RES missing: apt-get install -y android-framework-res"
  [ -f "$MANIFEST" ] || die "no manifest at $MANIFEST"

  unpack_aars "$TARGET/aar-files" "$TARGET/aar" "$TARGET/classes"
  unpack_aars "$TARGET/aar-test-files" "$TARGET/aar-test" "$TARGET/test-classes"

  # -S order = priority: app first, then libraries (aapt 1: first match wins; --auto-add-overlay lets
  # the later dirs add resources the first one lacks)
  local args=(-S "$APP_RES") pkgs=() d p
  for d in "$TARGET"/aar/*/; do
    d=${d%/}
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      args+=(-S "$d/res")
      # a library with resources reads them through <its manifest package>.R
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
      [ -n "$p" ] && pkgs+=("$p")
    fi
  done
  # plus every R class that library bytecode names (e.g. android/support/v7/appcompat/R$styleable)
  while IFS= read -r p; do
    [ "$p" = android ] || pkgs+=("$p")
  done < <(grep -rhoa --include='*.class' -E '[a-z][a-zA-Z0-9_/]*/R\$[a-z]+' "$TARGET/classes" | sed 's/\/R\$.*//; s|/|.|g' | sort -u)
  EXTRA_R_PACKAGES=${EXTRA_R_PACKAGES:-}; pkgs+=(${EXTRA_R_PACKAGES//:/ })
  local assets=()
  [ -d "$APP_ASSETS" ] && assets=(-A "$APP_ASSETS")
  local app_pkg extra
  app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)
  extra=$(printf '%s\n' "${pkgs[@]}" | grep -vxF "$app_pkg" | sort -u | paste -sd: -)

  rm -rf "$R_DIR"; mkdir -p "$R_DIR"
  "$AAPT" package -f -m --auto-add-overlay \
      -M "$MANIFEST" "${args[@]}" "${assets[@]}" \
      -I "$FRAMEWORK_RES" \
      -J "$R_DIR" \
      --extra-packages "$extra" \
      ${AAPT_EXTRA_ARGS:-} \
      -F "$RES_APK"

  mkdir -p "$TARGET/test-classes/com/android/tools"
  cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$RES_APK
EOF
  echo "android-build.sh: $(ls "$TARGET"/aar | wc -l) AARs, R for $(echo "$extra" | tr ':' '\n' | wc -l) library packages + app, apk $RES_APK"
}

cmd_dedupe_bindings() {
  [ -d "$BK_DIR" ] || return 0
  local f rel n=0
  while IFS= read -r -d '' f; do
    rel=${f#"$BK_DIR"/}
    if [ -f "$BASEDIR/src/main/java/$rel" ]; then rm -f "$f"; n=$((n+1)); echo "android-build.sh: committed binding wins: $rel"; fi
  done < <(find "$BK_DIR" -name '*_ViewBinding.java' -print0)
  echo "android-build.sh: removed $n generated bindings that are committed"
}

case "${1:-}" in
  resources) cmd_resources ;;
  dedupe-bindings) cmd_dedupe_bindings ;;
  *) die "usage: $0 resources|dedupe-bindings" ;;
esac
