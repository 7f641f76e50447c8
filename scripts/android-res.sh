#!/usr/bin/env bash
# Android side of the Maven build (phase generate-sources), run from the project root:
#   - unpacks the AARs that maven-dependency-plugin copied to <target>/aar/{main,test}
#     (classes.jar and libs/*.jar into target/classes, test-only ones into target/test-classes);
#   - edits the unpacked library res so that aapt v1 with the API 29 framework accepts it;
#   - runs aapt: target/resources.ap_ and target/R.txt;
#   - writes one R.java per library package (names from the AAR's R.txt, values from aapt's).
# The app's own R is the checked-in src/main/java/com/news/tingzaobao/R.java.
# usage: scripts/android-res.sh [target dir] [generated R dir]
set -euo pipefail

T=${1:-target}
GEN=${2:-$T/generated-sources/r}
LIBS=$T/aar-unpacked
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PKG_DIR=com/news/tingzaobao

shopt -s nullglob
main_aars=("$T"/aar/main/*.aar)
test_aars=()
for f in "$T"/aar/test/*.aar; do
  [ -e "$T/aar/main/$(basename "$f")" ] || test_aars+=("$f")
done

# Re-run only what changed: the libraries (AARs, this script), then aapt (plus manifest, res).
lib_sum=$(md5sum "${main_aars[@]}" "${test_aars[@]}" "$0" | sed 's# .*/# #' | md5sum)
res_sum=$({ echo "$lib_sum"; md5sum src/main/AndroidManifest.xml
            find src/main/res -type f -print0 | sort -z | xargs -0r md5sum; } | md5sum)

if [ "$(cat "$LIBS.stamp" 2>/dev/null)" != "$lib_sum" ] || [ ! -d "$T/classes/androidx" ]; then
  echo "android-res: unpacking ${#main_aars[@]} AARs (+${#test_aars[@]} test-only)"
  rm -rf "$LIBS" "$LIBS.stamp"
  mkdir -p "$LIBS" "$T/classes" "$T/test-classes"
  unpack() { # <aar> <classes dir>
    local d
    d=$LIBS/$(basename "$1" .aar)
    unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$j" -d "$2"; done
  }
  for f in "${main_aars[@]}"; do unpack "$f" "$T/classes"; done
  for f in "${test_aars[@]}"; do unpack "$f" "$T/test-classes"; done

  # (a) API 30+ folders name framework symbols that the API 29 framework-res lacks
  rm -rf "$LIBS"/*/res/*-v3[0-9]*
  # (b)-(e) edits that aapt v1 needs
  find "$LIBS"/*/res -name '*.xml' -print0 | perl -0 -e '
    my @files = map { chomp; $_ } <STDIN>;
    sub slurp { local (@ARGV, $/) = @_; <> }
    my %macro;
    for (grep { m{/values[^/]*/[^/]+$} } @files) {
      my $x = slurp($_);
      $macro{$1} = $2 while $x =~ m{<macro name="([^"]+)">([^<]*)</macro>}g;
    }
    for my $f (@files) {
      my $x = slurp($f); my $old = $x;
      if ($f =~ m{/values[^/]*/[^/]+$}) {
        s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g,
        s{<id name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g,
        s{(<attr\s[^>]*?)\s*\bformat="[^"]*"([^>]*\bname="android:)}{$1$2}g,
        s{(<attr\s+name="android:[^"]*")\s*format="[^"]*"}{$1}g,
        s{<dimen name="([^"]+)">([-0-9.]+%)</dimen>}{<item type="dimen" format="fraction" name="$1">$2</item>}g,
        s{[ \t]*<attr name="android:lStar"\s*/>\n?}{}g,
        s{[ \t]*<macro name="[^"]+">[^<]*</macro>\n?}{}g for $x;
      } else {
        $x =~ s{"\@id/}{"\@+id/}g;
      }
      $x =~ s{\@macro/([A-Za-z0-9_.]+)}{$macro{$1} // die "$f: unknown macro $1\n"}ge;
      if ($x ne $old) { open my $o, ">", $f or die "$f: $!"; print $o $x; close $o }
    }'
  echo "$lib_sum" > "$LIBS.stamp"
fi

if [ "$(cat "$T/R.txt.stamp" 2>/dev/null)" = "$res_sum" ] && [ -f "$T/resources.ap_" ] && [ -d "$GEN" ]; then
  echo "android-res: up to date"
  exit 0
fi

# App res first so it wins; then the libraries, largest R.txt first (dependents before their deps).
res_args=(-S src/main/res)
for d in $(wc -l "$LIBS"/*/R.txt 2>/dev/null | sort -rn | awk '$2 != "total" {print $2}' | xargs -n1 dirname); do
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
done
rm -rf "$GEN" "$T/R.txt.stamp"
mkdir -p "$GEN"
aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  "${res_args[@]}" -I "$FRAMEWORK" \
  -m -J "$GEN" --output-text-symbols "$T" -F "$T/resources.ap_"
rm -f "$GEN/$APP_PKG_DIR/R.java"

# Library R classes: one per package, symbols from the AARs' R.txt, values from aapt's R.txt.
perl -e '
  my ($gen, $all, @libs) = @ARGV;
  my (%val, %r, $missing);
  open my $in, "<", $all or die "$all: $!";
  while (<$in>) { $val{"$2 $3"} = $4 if /^(int(?:\[\])?) (\w+) (\w+) (.*)$/ }
  for my $lib (@libs) {
    open my $m, "<", "$lib/AndroidManifest.xml" or next;
    my ($pkg) = do { local $/; <$m> } =~ /\bpackage="([^"]+)"/ or next;
    open my $t, "<", "$lib/R.txt" or next;
    while (<$t>) {
      my ($kind, $type, $name) = /^(int(?:\[\])?) (\w+) (\w+) / or next;
      my $v = $val{"$type $name"};
      # the edited-out android:lStar: alias ColorStateListItem_android_lStar to ColorStateListItem_lStar
      $v //= $val{"$type $1_$2"} if $name =~ /^(\w+)_android_(\w+)$/;
      # symbols of an older dependency version (e.g. constraintlayout names appcompat 1.2) do not exist
      defined $v or ++$missing, next;
      $r{$pkg}{$type}{$name} = "$kind $name = $v";
    }
  }
  for my $pkg (sort keys %r) {
    (my $dir = "$gen/$pkg") =~ s{\.}{/}g;
    system("mkdir", "-p", $dir) == 0 or die;
    open my $o, ">", "$dir/R.java" or die "$dir: $!";
    print $o "package $pkg;\n\npublic final class R {\n  private R() {}\n";
    for my $type (sort keys %{$r{$pkg}}) {
      print $o "  public static final class $type {\n    private $type() {}\n";
      print $o "    public static final $r{$pkg}{$type}{$_};\n" for sort keys %{$r{$pkg}{$type}};
      print $o "  }\n";
    }
    print $o "}\n";
  }
  printf "android-res: R classes for %d library packages (%d stale symbols left out)\n",
    scalar keys %r, $missing;
' "$GEN" "$T/R.txt" "$LIBS"/*
echo "$res_sum" > "$T/R.txt.stamp"
