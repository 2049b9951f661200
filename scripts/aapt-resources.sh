#!/usr/bin/env bash
# Compile app + AAR resources with Debian's aapt (v1) and generate R classes.
#   usage: aapt-resources.sh <basedir> [aapt] [framework-res.apk] [jar] [android-all.jar]
# Inputs : src/main/AndroidManifest.xml, src/main/res, [src/main/assets],
#          target/aar-files/{main,test}/*.aar   (copied there by maven-dependency-plugin:copy-dependencies)
# Side effects: each AAR is unpacked to target/aar/{main,test}/<name>/ and its classes.jar (+ libs/*.jar)
#          is extracted into target/classes (main) or target/test-classes (test) so javac/surefire see it.
# Outputs: target/resources.ap_               (binary resource APK read by Robolectric)
#          target/generated-sources/r/**/R.java (app R = whole table, final ids;
#                                               one R per library package = that AAR's R.txt symbols, non-final)
#          target/R.txt                        (app symbol table)
set -euo pipefail
BASEDIR=$(cd "${1:?basedir}" && pwd)
AAPT=${2:-aapt}
FW=${3:-/usr/share/android-framework-res/framework-res.apk}
JAR=${4:-jar}
ANDROID_ALL=${5:-}   # android-all jar: real ids of android: attrs newer than framework-res.apk (android.R$attr)
JAVAP=$(dirname "$JAR")/javap; [ -x "$JAVAP" ] || JAVAP=javap
T=$BASEDIR/target
AARS=$T/aar/main
GEN=$T/generated-sources/r
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)

# --- unpack AARs; put their classes on the class path --------------------------------------------
unpack_aars() { # <dir with .aar files> <unpack root> <class output dir>
  local src=$1 root=$2 classes=$3 f d
  [ -d "$src" ] || return 0
  mkdir -p "$root" "$classes"
  for f in "$src"/*.aar; do
    [ -e "$f" ] || continue
    d=$root/$(basename "$f" .aar)
    if [ ! -f "$d/.unpacked" ] || [ "$f" -nt "$d/.unpacked" ]; then
      rm -rf "$d"; mkdir -p "$d"
      (cd "$d" && "$JAR" xf "$f")
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && (cd "$classes" && "$JAR" xf "$j")
      done
      touch "$d/.unpacked"
    fi
  done
  # drop unpacked copies of AARs that are no longer dependencies (a version change without `mvn clean`);
  # their classes already extracted into $classes cannot be told apart -> run `mvn clean` after version changes
  for d in "$root"/*/; do
    [ -d "$d" ] && [ ! -e "$src/$(basename "$d").aar" ] && rm -rf "$d"
  done
  # multi-release / module descriptors from library jars must not turn the output dir into a module
  rm -rf "$classes/META-INF/versions" "$classes/module-info.class"
}
unpack_aars "$T/aar-files/main" "$T/aar/main" "$T/classes"
unpack_aars "$T/aar-files/test" "$T/aar/test" "$T/test-classes"

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "missing $FW: apt-get install android-framework-res" >&2; exit 1; }

# Make AAR resources (written for aapt2) digestible for aapt v1. Idempotent; edits the unpacked copies only.
sanitize() {
  local res=$1
  # resources for API > 29 reference attrs/colors the API-29 framework-res.apk lacks (lStar, system_neutral1_*, ...)
  find "$res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
  find "$res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
    -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
    {} +
  # aapt2 <macro name="m">?attr/x</macro> (material >= 1.8): inline every @macro/m reference, drop the macros
  local macros; macros=$(mktemp)
  find "$res" -path '*/values*' -name '*.xml' -exec cat {} + |
    sed -n -E 's#.*<macro name="([^"]*)">([^<]*)</macro>.*#\1 \2#p' |
    awk '{ printf "s#@macro/%s([^A-Za-z0-9_.]|$)#%s\\1#g\n", $1, $2 }' > "$macros"
  if [ -s "$macros" ]; then
    grep -rlE --include='*.xml' '@macro/' "$res" | xargs -r sed -i -E -f "$macros"
    find "$res" -path '*/values*' -name '*.xml' -exec sed -i -E '/<macro name="[^"]*">[^<]*<\/macro>/d' {} +
  fi
  rm -f "$macros"
  # aapt2 allows forward references to ids declared later with @+id; aapt v1 does not
  find "$res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
}

S_ARGS=()
LIBS=()   # "package<TAB>R.txt"
if [ -d "$AARS" ]; then
  while IFS= read -r mf; do
    d=$(dirname "$mf")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$mf" | head -1)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      sanitize "$d/res"
      S_ARGS+=(-S "$d/res")
    fi
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && [ -s "$d/R.txt" ]; then LIBS+=("$pkg"$'\t'"$d/R.txt"); fi
  done < <(find "$AARS" -name AndroidManifest.xml | sort)
fi

A_ARGS=()
[ -d "$BASEDIR/src/main/assets" ] && A_ARGS=(-A "$BASEDIR/src/main/assets")

# android: attrs that the (sanitised) resources use but the API-29 framework-res.apk lacks (androidx.core >= 1.7
# declares android:lStar, API 31, in <declare-styleable name="ColorStateListItem">). Define them, with their real
# ids from the android-all jar's android.R$attr, in a tiny extra package "android" (id 0x01, aapt -x) passed as a
# second -I: aapt merges both into package 0x01, so R.styleable arrays get the real ids, sorted, with correct
# *_index constants -- no R post-processing needed.
X_ARGS=()
XD=$T/android-extra
rm -rf "$XD"; mkdir -p "$XD/res/values"
"$AAPT" dump resources "$FW" | sed -n -E 's#^ +spec resource 0x[0-9a-fA-F]+ android:attr/([A-Za-z0-9_]+):.*#\1#p' |
  sort -u > "$XD/framework-attrs.txt"
RES_DIRS=("$BASEDIR/src/main/res"); for ((i = 1; i < ${#S_ARGS[@]}; i += 2)); do RES_DIRS+=("${S_ARGS[i]}"); done
{ grep -rhoE --include='*.xml' '(name="android:[A-Za-z0-9_]+"|android:[A-Za-z0-9_]+=|@android:attr/[A-Za-z0-9_]+|[?]android:(attr/)?[A-Za-z0-9_]+)' \
    "${RES_DIRS[@]}" || true; } |
  sed -E 's#^name="android:##; s#"$##; s#^android:##; s#=$##; s#^@android:attr/##; s#^[?]android:(attr/)?##' | sort -u > "$XD/used-attrs.txt"
comm -23 "$XD/used-attrs.txt" "$XD/framework-attrs.txt" > "$XD/missing-attrs.txt"
if [ -s "$XD/missing-attrs.txt" ]; then
  [ -f "$ANDROID_ALL" ] || { echo "android: attrs missing from $FW: $(tr '\n' ' ' < "$XD/missing-attrs.txt")- pass the android-all jar as 5th argument" >&2; exit 1; }
  "$JAVAP" -constants -cp "$ANDROID_ALL" 'android.R$attr' |
    sed -n -E 's#^ *public static final int ([A-Za-z0-9_]+) = (-?[0-9]+);#\1 \2#p' > "$XD/android-R-attr.txt"
  awk 'NR == FNR { id[$1] = $2; next }
       ($1 in id) { printf "  <attr name=\"%s\"/>\n  <public type=\"attr\" name=\"%s\" id=\"0x%08x\"/>\n", $1, $1, id[$1]; next }
       { print "aapt-resources: android:" $1 " is in neither framework-res.apk nor android.R$attr" > "/dev/stderr"; bad = 1 }
       END { exit bad }' "$XD/android-R-attr.txt" "$XD/missing-attrs.txt" > "$XD/attrs.body"
  { echo '<resources>'; cat "$XD/attrs.body"; echo '</resources>'; } > "$XD/res/values/attrs.xml"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$XD/AndroidManifest.xml"
  "$AAPT" package -f -x -M "$XD/AndroidManifest.xml" -S "$XD/res" -F "$XD/android-extra.apk"
  X_ARGS=(-I "$XD/android-extra.apk")
  echo "aapt-resources: extra android attrs: $(sed -n -E 's#.*name="([^"]*)" id="([^"]*)".*#\1=\2#p' "$XD/attrs.body" | tr '\n' ' ')"
fi
rm -rf "$GEN"; mkdir -p "$GEN"
# -S order = priority: app first, then libraries; --auto-add-overlay lets later -S dirs add new resources.
"$AAPT" package -f --auto-add-overlay \
  -M "$MANIFEST" -S "$BASEDIR/src/main/res" "${S_ARGS[@]}" "${A_ARGS[@]}" \
  -I "$FW" "${X_ARGS[@]}" \
  -m -J "$GEN" --output-text-symbols "$T" \
  -F "$T/resources.ap_"

# Library R classes: only the symbols the AAR declares (its R.txt), with the ids of the merged table.
for entry in "${LIBS[@]}"; do
  pkg=${entry%%$'\t'*}; rtxt=${entry#*$'\t'}
  out=$GEN/${pkg//.//}/R.java
  [ -f "$out" ] && continue   # two AARs sharing a package: first wins (symbols are looked up in the full table anyway)
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    NR == FNR { k = $2 " " $3; if ($1 == "int[]") { v = $0; sub(/^[^{]*/, "", v); full[k] = v } else full[k] = $4; next }
    { k = $2 " " $3
      if (!(k in full)) { missing++; next }
      if (seen[k]++) next
      if (!($2 in body)) order[++n] = $2
      body[$2] = body[$2] "    public static " ($1 == "int[]" ? "int[] " : "int ") $3 " = " full[k] ";\n" }
    END {
      print "/* generated from the merged resource table */"
      print "package " pkg ";"
      print "public final class R {"
      print "  private R() {}"
      for (i = 1; i <= n; i++) { t = order[i]; print "  public static final class " t " {"; print "    private " t "() {}"; printf "%s", body[t]; print "  }" }
      print "}"
      if (missing) print "aapt-resources: " pkg ": " missing " symbols not in merged table" > "/dev/stderr"
    }' "$T/R.txt" "$rtxt" > "$out"
done
echo "aapt-resources: $(( ${#S_ARGS[@]} / 2 )) library res dirs, ${#LIBS[@]} library R classes -> $T/resources.ap_"
