#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources):
#   sources.sh <basedir> <build dir> <parts>
# The build compiles only the files that the lists in build/parts name. A list holds one path a line,
# relative to the project: a folder (every .kt and .java below it), a file, or "!path" to leave a folder or
# file out again; "#" starts a comment. <parts> is "ALL" (every build/parts/*.list) or a comma-separated
# list of file names in build/parts.
# The chosen files are linked into <build dir>/sources under their package path (the prefix
# src/main/java/ or stubs/ dropped), and that folder is what kotlinc and javac compile; files under
# src/test/java go to <build dir>/test-sources, the tests' folder.
set -euo pipefail
BASE=$1 OUT=$2 PARTS=$3
SRC=$OUT/sources TEST=$OUT/test-sources
rm -rf "$SRC" "$TEST"; mkdir -p "$SRC" "$TEST"
cd "$BASE"
if [ "$PARTS" = ALL ]; then lists=(build/parts/*.list); else IFS=, read -ra names <<< "$PARTS"; lists=("${names[@]/#/build/parts/}"); fi
want=$(mktemp) drop=$(mktemp)
for l in "${lists[@]}"; do
  [ -f "$l" ] || { echo "sources: no list $l" >&2; exit 1; }
  sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$l" | while read -r p; do
    [ -n "$p" ] || continue
    case "$p" in
      !*) p=${p#!}; [ -e "$p" ] || { echo "sources: $l names $p, which is not there" >&2; exit 1; }
          find "$p" -type f \( -name '*.kt' -o -name '*.java' \) >> "$drop" ;;
      *)  [ -e "$p" ] || { echo "sources: $l names $p, which is not there" >&2; exit 1; }
          find "$p" -type f \( -name '*.kt' -o -name '*.java' \) >> "$want" ;;
    esac
  done
done
n=0
for f in $(sort -u "$want" | grep -vxF -f <(sort -u "$drop") || true); do
  case "$f" in src/test/java/*) to=$TEST rel=${f#src/test/java/} ;; *) to=$SRC rel=${f#src/main/java/}; rel=${rel#stubs/} ;; esac
  mkdir -p "$to/$(dirname "$rel")"
  ln -sf "$BASE/$f" "$to/$rel"
  n=$((n + 1))
done
rm -f "$want" "$drop"
echo "sources: $n files from ${#lists[@]} list(s)"
