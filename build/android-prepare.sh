#!/usr/bin/env bash
# Turns the AAR dependencies into something plain Maven and Robolectric can use, compiles the app's
# resources into R with Debian's aapt, and writes the local network setting (hosts file and a
# self-signed certificate) that points the app's fixed https://www.*.example addresses at this machine.
# Usage: android-prepare.sh <project dir> <target dir> <loopback address of the stand-in server>
set -euo pipefail
base=$1; target=$2; ip=${3:-127.0.0.1}
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] || { echo "missing $framework: apt-get install aapt android-framework-res" >&2; exit 1; }

mkdir -p "$target/classes" "$target/aar-x" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=(); packages=(com.solritra.nppmoneytransfer)
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar); dir="$target/aar-x/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"; done
    # aapt v1 rejects <id name="x"/> in value files; the same entry as an item compiles.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/app.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.telsaza
PROPS

net="$target/stub-net"; mkdir -p "$net"
hosts="www.rechargeservice.example www.app-host.example www.rechargeportal.example www.recharge-service.example"
printf "127.0.0.1 localhost\n%s %s\n" "$ip" "$hosts" > "$net/hosts"
if [ ! -f "$net/stub.p12" ]; then
  san="dns:localhost"; for h in $hosts; do san="$san,dns:$h"; done
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=$san" -keystore "$net/stub.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
fi
