#!/bin/bash
# Usage: aapt-res.sh <basedir> <appPackage>
# Input: target/aar-files/*.aar (maven-dependency-plugin copy-dependencies, includeTypes=aar); unzipped to target/aars/<name>/.
# 0) write target/fw_attrs.txt (attrs of the API-29 framework-res.apk) for sanitize_res.py
# 1) unzip each AAR's classes.jar (and libs/*.jar) into target/classes so javac/kotlinc/surefire see them
# 2) aapt: app res + every (sanitized) AAR's res -> one resource apk + R.java for the app and for each AAR package
set -euo pipefail
B="$1"; PKG="$2"
T="$B/target"; AARS="$T/aars"; GEN="$T/generated-sources/r"
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$GEN" "$T/test-classes/com/android/tools"
rm -rf "$AARS"; mkdir -p "$AARS"
aapt dump resources "$FW" | grep -oE 'spec resource 0x0101[0-9a-f]+ android:attr/[A-Za-z_0-9]+' | sed 's#.*android:attr/##' | sort -u > "$T/fw_attrs.txt"
for a in "$T"/aar-files/*.aar; do n=$(basename "$a" .aar); mkdir -p "$AARS/$n"; unzip -qo "$a" -d "$AARS/$n"; done
RES_ARGS=(-S "$B/src/main/res"); EXTRA=()
for d in "$AARS"/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' -d "$T/classes"; done
  p=""
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
  # The old support library is there for its classes only (Glide 3 tests contexts against its FragmentActivity);
  # its resources would clash with androidx's, and the app uses none of them.
  case "$p" in android.support.*|android.arch.*) continue ;; esac
  [ -n "$p" ] && EXTRA+=("$p")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    python3 "$B/tools/sanitize_res.py" "$T/fw_attrs.txt" "$d/res" "$d/res-aapt1"
    RES_ARGS+=(-S "$d/res-aapt1")
  fi
done
EXTRA_JOINED=$(printf '%s\n' "${EXTRA[@]}" | sort -u | grep -vx "$PKG" | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" -I "$FW" "${RES_ARGS[@]}" -A "$B/src/main/assets" \
  -J "$GEN" ${EXTRA_JOINED:+--extra-packages "$EXTRA_JOINED"} \
  -F "$T/resources.ap_"
# aapt v1 with the API-29 framework knows no android:lStar (API 31), so sanitize_res.py drops it from core's
# ColorStateListItem; core's ColorStateListInflaterCompat still reads R.styleable.ColorStateListItem_android_lStar
# (NoSuchFieldError when a Material view loads a colour list): point it at the index of the library's own lStar attr.
grep -rl 'int ColorStateListItem_lStar' "$GEN" | xargs -r sed -i -E \
  's/^([[:space:]]*)public static final int ColorStateListItem_lStar[[:space:]]*=[[:space:]]*([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/'
# the build configuration that Android's build would generate; BUILD_TYPE is the only member the code reads
cat > "$GEN/com/woma/driver/BuildConfig.java" <<JAVA
package com.woma.driver;

public final class BuildConfig {
    public static final String BUILD_TYPE = "debug";
}
JAVA
python3 "$B/tools/gen_synthetic.py" "$PKG" "$T/generated-sources/synthetic" "$B/src/main/res"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=$PKG
PROPS
