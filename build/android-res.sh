#!/usr/bin/env bash
# Maven puts no AAR on a class path and has no aapt: this unpacks each AAR that
# maven-dependency-plugin copied (classes into target/classes, test-scope ones into
# target/test-classes) and links the app's res with the res of every AAR with Debian's aapt,
# generating R for the app, for com.pelmeria.cloud (which the util classes import) and for each
# library package, and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
unpacked=target/aar gen=target/generated-sources/r
rm -rf "$unpacked" "$gen"
mkdir -p "$unpacked" "$gen" target/classes target/test-classes
res=() packages=com.pelmeria.cloud
for aar in target/aars/*.aar target/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  dir=$unpacked/$(basename "$aar" .aar)
  classes=target/classes
  case $aar in target/test-aars/*) classes=target/test-classes ;; esac
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
  done
  if [ "$classes" = target/classes ]; then
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  fi
done
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$packages" -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
