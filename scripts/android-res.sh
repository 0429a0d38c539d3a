#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources):
#   android-res.sh <basedir> <build dir> <app package> [extra R packages, comma-separated]
# 1. explodes the AARs that maven-dependency-plugin copied into target/aars and target/test-aars,
#    unzips their classes.jar (and libs/*.jar) into target/classes or target/test-classes;
# 2. runs aapt (v1) over src/main/res + every AAR's res as overlays, writing R.java for the app
#    package and for every library package, and a binary resource APK for Robolectric;
# 3. writes com/android/tools/test_config.properties (as the Android Gradle plugin does) so that
#    Robolectric finds the manifest and the resource APK.
set -euo pipefail
BASE=$1 OUT=$2 PKG=$3 EXTRA_R=${4:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] ||
  { echo "need aapt and $FRAMEWORK: apt-get install -y aapt android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "need unzip: apt-get install -y unzip" >&2; exit 1; }

X=$OUT/aar-exploded GEN=$OUT/generated-sources/r
CONF=$OUT/test-classes/com/android/tools/test_config.properties
# Up to date? (nothing newer than the resource APK among the inputs; mvn clean forces a rerun)
if [ -f "$OUT/resources.ap_" ] && [ -f "$CONF" ] && [ -f "$OUT/classes/.aar-classes" ] && [ -z "$(find \
     "$BASE/src/main/res" "$BASE/src/main/AndroidManifest.xml" "$OUT/aars" "$OUT/test-aars" "$0" \
     $([ -d "$BASE/src/main/assets" ] && echo "$BASE/src/main/assets") -newer "$OUT/resources.ap_" | head -1)" ]; then
  echo "android-res: up to date"; exec python3 "$(dirname "$0")/viewbinding.py" "$BASE/src/main/res" "$OUT/sources" \
    "$OUT/generated-sources/r" com.dalteza.fusionapplication.databinding "$PKG"
fi
rm -rf "$X" "$GEN"; mkdir -p "$X" "$GEN" "$OUT/classes" "$OUT/test-classes"

explode() { # $1 = .aar, $2 = where its classes go
  local d=$X/$(basename "$1" .aar)
  mkdir -p "$d"; unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  return 0
}
for a in "$OUT"/aars/*.aar; do explode "$a" "$OUT/classes"; done
for a in "$OUT"/test-aars/*.aar; do  # test-scoped AARs (androidx.test:monitor, ...) only
  [ -f "$OUT/aars/$(basename "$a")" ] || explode "$a" "$OUT/test-classes"
done

# aapt v1 (Android 10) predates syntax that current AARs use; rewrite it in the exploded copies:
#  <macro> (AAPT2 only): inline every @macro/x and drop the definitions;  <id name=x/> -> <item type="id">;
#  <dimen>30%</dimen> (material) -> <item type="dimen" format="fraction">;
#  an attr listed twice in one declare-styleable (constraintlayout) -> once;
#  a format on an android: attr (constraintlayout) -> dropped (aapt1 takes it for a redefinition);
#  @id/x forward references in layouts (material) -> @+id/x;
#  android:lStar (API 31, unknown to framework-res.apk of API 29) in a styleable -> a local attr
#  android_lStar, so R.styleable.ColorStateListItem_android_lStar still exists for androidx.core.
rm -rf "$X"/*/res/*-v3[0-9]                     # API 30+ resources: framework-res.apk is API 29
find "$X" -path '*/res/*' -name '*.xml' -print0 | perl -0 -e '
  @ARGV = <STDIN>; chomp @ARGV;  # one run over all files (xargs may split them, and a macro is then not found)
  my (%macro, %text);
  for my $f (@ARGV) { local $/; open my $h, "<", $f or die; $text{$f} = <$h>;
    $macro{$1} = $2 while $text{$f} =~ /<macro\s+name="([^"]+)"\s*>(.*?)<\/macro>/sg; }
  for my $f (@ARGV) { my $s = $text{$f};
    $s =~ s/^[ \t]*<macro\s.*?<\/macro>[ \t]*\n//msg;
    1 while $s =~ s/\@macro\/([\w.]+)/defined $macro{$1} ? $macro{$1} : die "no macro $1"/ge;
    $s =~ s/<id(\s+name=)/<item type="id"$1/g;
    $s =~ s/<dimen\s+name="([^"]+)"\s*>([-\d.]+%p?)<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/g;
    $s =~ s{<declare-styleable\b.*?</declare-styleable>}{ my ($b, %seen) = ($&);
      $b =~ s/[ \t]*<attr\b[^>]*?\bname="([^"]+)"[^>]*?\/>[ \t]*\n?/$seen{$1}++ ? "" : $&/ge; $b }gse;
    $s =~ s/(<attr\b[^>]*?)\s+format="[^"]*"([^>]*?\bname="android:)/$1$2/g;
    $s =~ s/(<attr\b[^>]*?\bname="android:[^"]*")\s+format="[^"]*"/$1/g;
    $s =~ s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;
    $s =~ s/="\@id\//="\@+id\//g if $f =~ m{/res/(layout|xml|menu|drawable|anim|animator|transition)[^/]*/};
    next if $s eq $text{$f}; open my $h, ">", $f or die; print $h $s; }'

# Resource dirs: the app's first (highest priority), then libraries, larger R.txt first
# (a library that depends on another has the larger R.txt, so it overrides its dependency).
RES=(-S "$BASE/src/main/res") PKGS=()
for d in $(for d in "$X"/*/; do echo "$(cat "$d/R.txt" 2>/dev/null | wc -l) $d"; done | sort -rn | cut -d' ' -f2); do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then  # the library's code reads <its package>.R
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" "${RES[@]}" "${ASSETS[@]}" \
  -J "$GEN" -F "$OUT/resources.ap_"

# The app's R.java (2.5 MB, mostly comments) -> no comments, inner classes not final; then every
# library package gets a tiny R whose inner classes extend the app's: the JVM resolves
# androidx.appcompat.R$attr.x through the superclass (aapt's --extra-packages would write a full
# 2.5 MB copy per library, 27 of them here).
APP_R=$GEN/${PKG//.//}/R.java
perl -0777 -i -pe 's{/\*.*?\*/}{}gs; s/^\s*\n//mg; s/public static final class/public static class/g' "$APP_R"
TYPES=$(sed -n 's/^ *public static class \([a-z]*\) {/\1/p' "$APP_R")
# The SDK code in the tree reads R from its own packages too (EXTRA_R): same tiny R for those.
for lib in $( (printf '%s\n' "${PKGS[@]}"; tr ',' '\n' <<< "$EXTRA_R") | sed '/^$/d' | sort -u); do
  [ "$lib" = "$PKG" ] && continue
  mkdir -p "$GEN/${lib//.//}"
  { echo "package $lib;"; echo "public final class R {"
    for t in $TYPES; do echo "  public static class $t extends $PKG.R.$t {}"; done
    echo "}"; } > "$GEN/${lib//.//}/R.java"
done

touch "$OUT/classes/.aar-classes"
mkdir -p "$(dirname "$CONF")"
cat > "$CONF" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
EOF

# View-binding classes for the layouts whose views are compiled (see viewbinding.py)
python3 "$(dirname "$0")/viewbinding.py" "$BASE/src/main/res" "$OUT/sources" "$GEN" \
  com.dalteza.fusionapplication.databinding "$PKG"
