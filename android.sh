#!/usr/bin/env bash
# Run by Maven at generate-sources: puts the AARs' classes into target/classes, then links our
# resources with theirs through Debian's aapt into target/app.apk (read by Robolectric) and
# compiles the libraries' R classes. Our own R.java stays in src/main/java with its ids.
set -euo pipefail
cd "$(dirname "$0")"
t=target; rm -rf $t/aar $t/gen; mkdir -p $t/aar $t/gen $t/classes
if [ ! -d $t/aars ]; then
  # Maven can't resolve the AARs' own POMs (their -android siblings lack the aar type), so the
  # set in aars.txt is copied with no transitives.
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>aars</groupId><artifactId>aars</artifactId><version>1</version>'
    echo '<build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version>'
    echo '<configuration><outputDirectory>aars</outputDirectory><artifactItems>'
    while IFS=: read -r g a v; do
      echo "<artifactItem><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type></artifactItem>"
    done < aars.txt
    echo '</artifactItems></configuration></plugin></plugins></build></project>'; } > $t/aars.xml
  mvn -B -q -f $t/aars.xml dependency:copy
fi
res=(); pkgs=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
  [ -s "$d/R.txt" ] || continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  if [ -d "$d/res" ]; then
    # aapt 10 knows no <id name=".."/> shorthand and no android:lStar (API 31).
    find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
    res+=(-S "$d/res")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -F $t/app.apk -J $t/gen \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm $t/gen/org/privotra/app/R.java
javac -nowarn -d $t/classes $(find $t/gen -name '*.java')
