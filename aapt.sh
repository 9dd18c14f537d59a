#!/bin/bash
# Android resource step for Maven (exec-maven-plugin, phase generate-sources, cwd = project dir).
#   $1  the AAR dependency files, ':'-separated (maven-dependency-plugin build-classpath, includeTypes=aar)
# 1. unpacks each AAR to target/aar/<name> and its classes.jar into target/classes (Maven puts no AAR on a class path)
# 2. one aapt (v1) run over src/main/res + every AAR's res/ -> R.java for the app package, for every AAR package
#    that has res/ (all with the same ids), and target/resources.ap_ (arsc + compiled xml + manifest + assets)
# 3. writes com/android/tools/test_config.properties (Robolectric's build-system API) into target/test-classes
set -euo pipefail
B=$PWD; T=$B/target; GEN=$T/generated-sources/aapt; A=$T/aar
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "aapt or $FW missing: run ./setup.sh" >&2; exit 1; }
rm -rf "$GEN" "$A"; mkdir -p "$GEN" "$A" "$T/classes" "$T/test-classes/com/android/tools"
RES=(-S src/main/res); PKGS=
IFS=: read -ra AARS <<< "${1:-}"
for aar in "${AARS[@]}"; do
  d=$A/$(basename "$aar" .aar); mkdir -p "$d"; (cd "$d" && jar xf "$aar")
  if [ -f "$d/classes.jar" ]; then (cd "$T/classes" && jar xf "$d/classes.jar"); fi
  if [ -d "$d/res" ]; then
    # aapt v1 does not know the <id name="x"/> shorthand that newer libraries use
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    RES+=(-S "$d/res")
    PKGS+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
OPT=(); PKGS=${PKGS#:}
[ -n "$PKGS" ] && OPT+=(--extra-packages "$PKGS")
[ -d src/main/assets ] && OPT+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" -I "$FW" "${OPT[@]}" \
  -J "$GEN" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
P
