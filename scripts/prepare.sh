#!/usr/bin/env bash
# Run by Maven (generate-sources) before compiling; each step is skipped when up to date:
# the stand-in backend's key store, the AARs that maven-dependency-plugin copied to target/aar
# (unpacked, classes.jar into target/classes), aapt over the app's and the libraries' resources
# with R.java's ids pinned, the library R classes, and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target A=target/aar RJ=src/main/java/com/wellabex/afg/rose_pay/R.java M=src/main/AndroidManifest.xml
[ -f $T/stub.jks ] || keytool -genkeypair -keystore $T/stub.jks -storetype PKCS12 -storepass changeit \
  -keypass changeit -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
  -ext san=dns:api.example,dns:backend.example,dns:payments.example,dns:server.example,dns:service-host.example,dns:localhost,ip:127.0.0.1

mkdir -p $T/classes/.aar
for f in $A/*.aar; do
  d=${f%.aar} m=$T/classes/.aar/$(basename $f)
  [ -f $m ] && continue
  rm -rf $d
  unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  if [ -d $d/res ]; then # Debian's aapt (v1) reads these only in the older spelling
    find $d/res -path '*/values*/*.xml' -exec sed -i -E \
      -e 's/<id name=/<item type="id" name=/g' -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find $d/res -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
  touch $m
done

ap=$T/app.ap_
if [ ! -f $ap ] || [ -n "$(find $M src/main/res src/main/assets $RJ pom.xml scripts -newer $ap 2>/dev/null | head -1)" ]; then
  # App resources plus values/public.xml pinning R.java's number for each resource that exists
  # (and every R.java id, declared so that aapt accepts it).
  rm -rf $T/res $T/r
  cp -r src/main/res $T/res
  { for p in $T/res/*/; do
      t=$(basename $p); t=${t%%-*}
      if [ $t = values ]; then
        grep -ohE '<(string|color|style|dimen|bool|integer|plurals|array|string-array|integer-array) name="[^"]+"' $p*.xml |
          sed -E 's/<([a-z]+-)?([a-z]+) name="(.*)"/\2 \3/'
      else
        for f in $p*; do n=$(basename $f); echo "$t ${n%%.*}"; done
      fi
    done; } > $T/res.txt
  awk 'NR == FNR { n = $2; gsub(/\./, "_", n); k[$1 " " n] = $2; next }
       /static final class/ { t = $5 }
       /public static int/ { n = $4; v = $6 + 0
         if (t == "id") printf "<item type=\"id\" name=\"%s\"/>\n", n
         if (t == "id" || (t " " n) in k) printf "<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t, (t == "id" ? n : k[t " " n]), v }
       BEGIN { print "<resources>" } END { print "</resources>" }' $T/res.txt $RJ > $T/res/values/public.xml

  # The app's resources take precedence over the libraries'. R classes only for the library
  # packages that some library class reads (the app's R and androidx.viewpager's are committed).
  S=() P=()
  for d in $A/*/; do
    [ -d $d/res ] && S+=(-S $d/res)
    p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
    [ "$p" = androidx.viewpager ] || P+=($p)
  done
  used=$(for j in $A/*/classes.jar; do unzip -p $j; done |
         grep -aoE '[a-z][a-z0-9_]*(/[a-z0-9_]+)+/R\$[a-z]+' | sed 's#/R\$.*##; s#/#.#g' | sort -u)
  extra=$(printf '%s\n' "${P[@]}" | sort -u | grep -Fxf <(echo "$used") | paste -sd:)
  mkdir -p $T/r
  aapt package -f -m --auto-add-overlay -M $M -I /usr/share/android-framework-res/framework-res.apk \
    -S $T/res "${S[@]}" -A src/main/assets -F $ap.tmp -J $T/r --extra-packages $extra
  rm -rf $T/r/com/wellabex $T/generated-sources/r
  mkdir -p $T/generated-sources
  mv $T/r $T/generated-sources/r
  mv $ap.tmp $ap
fi

mkdir -p $T/classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.wellabex.afg.rose_pay\n' \
  "$PWD/$ap" "$PWD/$M" > $T/classes/com/android/tools/test_config.properties
