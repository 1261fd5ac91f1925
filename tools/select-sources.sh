#!/usr/bin/env bash
# Builds the compiled source tree: a tree of symlinks to every file under $1 except the paths
# (relative to $1, one per line, '#' comments allowed) listed in $2.  $3 = output dir (recreated).
# Compiler messages name files as $3/<relative path>: the real file is $1/<relative path>.
# $4 (optional) = a further source dir (the stand-ins in stubs/android), linked whole.
set -euo pipefail
SRC=$(cd "$1" && pwd); LIST=$2; OUT=$3
rm -rf "$OUT"; mkdir -p "$OUT"
EXCL=$(mktemp); trap 'rm -f "$EXCL"' EXIT
if [ -f "$LIST" ]; then sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' "$LIST" | sort -u > "$EXCL"; fi
n=0; x=0
while IFS= read -r rel; do
  if grep -qxF "$rel" "$EXCL"; then x=$((x+1)); continue; fi
  mkdir -p "$OUT/$(dirname "$rel")"; ln -s "$SRC/$rel" "$OUT/$rel"; n=$((n+1))
done < <(cd "$SRC" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort)
echo "select-sources: $n files in the build, $x excluded by $(basename "$LIST")"
if [ -n "${4:-}" ] && [ -d "$4" ]; then cp -rs "$(cd "$4" && pwd)/." "$OUT/"; fi
