#!/usr/bin/env bash
# Packages src/main/res with the manifest into target/aapt/cliplink.ap_ with Debian's aapt, fails
# when an id differs from the committed R.java, and writes the test_config.properties through
# which Robolectric finds the resource APK.
set -euo pipefail
cd "$(dirname "$0")"
out=target/aapt
mkdir -p "$out/gen" target/test-classes/com/android/tools
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res \
	-I /usr/share/android-framework-res/framework-res.apk -F "$out/cliplink.ap_" -J "$out/gen"
ids() { awk '/static final class/ {c = $5} /static final int [A-Za-z_0-9]+=0x/ {sub(/;.*/, ""); print c, $5}' "$1" | sort; }
generated=$(find "$out/gen" -name R.java)
[ -f "$generated" ]
differ=$(comm -23 <(ids "$generated") <(ids src/main/java/jp/milanor/cliplink/R.java))
if [ -n "$differ" ]; then
	echo "aapt gave ids that differ from src/main/java/jp/milanor/cliplink/R.java:" >&2
	echo "$differ" >&2
	exit 1
fi
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/cliplink.ap_
android_custom_package=jp.milanor.cliplink
PROPS
