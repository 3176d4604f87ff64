#!/usr/bin/env bash
# Unpacks AARs (classes onto the class path) and makes R and resources.ap_ with aapt; run from the project root.
set -euo pipefail
out=target/aar
res=() pkgs=()
unpack() { # aar, classes dir
  local d="$out/$(basename "$1" .aar)" j
  rm -rf "$d" && mkdir -p "$d" "$2" && unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
  [ "$2" = target/classes ] || return 0
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
}
IFS=: read -ra main < "$out/main.txt" || true
IFS=: read -ra all < "$out/all.txt" || true
for a in "${main[@]}"; do unpack "$a" target/classes; done
for a in "${all[@]}"; do [[ " ${main[*]} " == *" $a "* ]] || unpack "$a" target/test-classes; done
mkdir -p target/generated-sources/r
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  ${extra:+--extra-packages "$extra"} -F "$out/resources.ap_"
