#!/usr/bin/env bash
# Puts the AAR libraries' classes on the class path and makes R and the resource package with aapt.
# Run by Maven in generate-sources from the project folder; $1 is the framework-res.apk to link against.
set -euo pipefail
framework="$1"
target=target
mkdir -p "$target/classes" "$target/test-classes" "$target/aar" "$target/generated-sources/r"

unpack() { # $1 = .aar, $2 = where its classes go
  local name dir
  name=$(basename "$1" .aar)
  dir="$target/aar/$name"
  [ -f "$dir/.done" ] && return 0
  rm -rf "$dir" && mkdir -p "$dir"
  python3 - "$1" "$dir" <<'PY'
import sys, zipfile
with zipfile.ZipFile(sys.argv[1]) as z:
    for n in z.namelist():
        if n in ('classes.jar', 'R.txt', 'AndroidManifest.xml') or n.startswith(('libs/', 'res/')):
            z.extract(n, sys.argv[2])
PY
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && jar xf "$OLDPWD/$j")
  done
  rm -rf "$2/META-INF"
  touch "$dir/.done"
}

for aar in "$target"/aar-main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aar-test/*.aar; do
  [ -f "$target/aar-main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

res_args=() packages=()
for aar in "$target"/aar-main/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  fi
done
packages+=(com.nhn.android.resources com.nhn.android.inappwebview)  # the SDK screens read the app's resources under these R classes
extra=$(IFS=:; echo "${packages[*]}")

cp src/main/AndroidManifest.xml "$target/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

# The native libraries the code loads, as plain stand-ins built with the machine's C compiler
# (stubs/jni; each file says what it stands in for): on java.library.path in the tests and the start.
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$target/native"
for c in stubs/jni/*.c; do
  so="$target/native/lib$(basename "$c" .c).so"
  [ "$so" -nt "$c" ] && [ "$so" -nt stubs/jni/bitmaps.h ] && continue
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$so" "$c"
done

# The Android jar Robolectric runs the tests on ($2), without its older copy of a few
# org.apache.http classes (conn.ssl, conn.scheme, params) that would hide httpclient 4.5's own
# (FileDownloadTask builds its client with them): read from target/robolectric-deps (offline mode).
deps="$target/robolectric-deps"
if [ ! -f "$deps/$(basename "$2")" ]; then
  mkdir -p "$deps"
  python3 - "$2" "$deps/$(basename "$2")" <<'PY'
import shutil, sys, zipfile
with zipfile.ZipFile(sys.argv[1]) as src, zipfile.ZipFile(sys.argv[2] + '.part', 'w', zipfile.ZIP_DEFLATED) as dst:
    for info in src.infolist():
        if not info.filename.startswith('org/apache/http/'):
            with src.open(info) as i, dst.open(info, 'w') as o:
                shutil.copyfileobj(i, o, 1 << 20)
PY
  mv "$deps/$(basename "$2").part" "$deps/$(basename "$2")"
fi
