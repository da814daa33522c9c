#!/bin/bash
# Unpacks the AARs and apklibs that maven-dependency-plugin copied into target/aars,
# puts their classes on the class path, and makes R and the resource APK with Debian's aapt.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r $T/generated-sources/apklib
RES=(-S src/main/res)
PKGS=()

add_res() { # $1 unpacked folder
  if [ -d "$1/res" ] && [ -n "$(ls -A "$1/res")" ]; then RES+=(-S "$1/res"); fi
  if [ -f "$1/AndroidManifest.xml" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1/AndroidManifest.xml" | head -1)")
  fi
}

unpack() { # $1 archive, $2 classes folder
  local d=$T/aar/$(echo "${1#$T/aars/}" | sed 's/\.[a-z]*$//')
  mkdir -p "$d" && unzip -qo "$1" -d "$d"
  # an apklib's libs/ holds an old support-v4 copy: only an AAR's jars go on the class path
  [ "${1##*.}" = aar ] && for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d "$2" || [ $? = 11 ]; fi
  done
  if [ -d "$d/src" ]; then cp -r "$d/src/." $T/generated-sources/apklib/; fi
  [ "$2" = $T/classes ] && add_res "$d"
  return 0
}

for a in $(find $T/aars/main -name '*.aar' -o -name '*.apklib' | sort); do unpack "$a" $T/classes; done
for a in $(find $T/aars/test -name '*.aar' 2>/dev/null | sort); do unpack "$a" $T/test-classes; done

# ViewPagerIndicator's IcsLinearLayout declares a private method that android-all holds as protected
ICS=$T/generated-sources/apklib/com/viewpagerindicator/IcsLinearLayout.java
[ -f $ICS ] && sed -i 's/hasDividerBeforeChildAt/icsHasDividerBeforeChildAt/g' $ICS

# PullToRefresh 2.1.1 calls the refresh listener only at the end of a drag; the app starts each list's
# first load with setRefreshing(), which the library's later sources answer by calling it too
PTR=$T/generated-sources/apklib/com/handmark/pulltorefresh/library/PullToRefreshBase.java
[ -f $PTR ] && sed -i '/^\t\t\tsetState(State.MANUAL_REFRESHING, doScroll);$/a\
\t\t\tif (null != mOnRefreshListener) {\
\t\t\t\tmOnRefreshListener.onRefresh(this);\
\t\t\t} else if (null != mOnRefreshListener2 \&\& mCurrentMode == Mode.PULL_FROM_START) {\
\t\t\t\tmOnRefreshListener2.onPullDownToRefresh(this);\
\t\t\t} else if (null != mOnRefreshListener2 \&\& mCurrentMode == Mode.PULL_FROM_END) {\
\t\t\t\tmOnRefreshListener2.onPullUpToRefresh(this);\
\t\t\t}' $PTR

ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -v '^com.quavivio.app.bus$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ \
  --custom-package com.quavivio.app.bus ${EXTRA:+--extra-packages $EXTRA}

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.quavivio.app.bus
PROPS
