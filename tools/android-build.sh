#!/bin/bash
# The Android steps that Maven has no plugin for here: takes classes and res out of the AARs and the
# apklib, packages the resources with Debian's aapt (and makes R), and builds the native libraries.
# Usage (run by the pom): tools/android-build.sh <target dir> <framework-res.apk>
set -e
cd "$(dirname "$0")/.."
T=$1
FW=$2

# 1. AARs and the apklib: each into its own folder; classes into the class folders
for f in "$T"/aar/main/*.aar "$T"/aar/main/*.apklib "$T"/aar/test/*.aar; do
	[ -f "$f" ] || continue
	d=${f%.*}
	if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
		rm -rf "$d"
		mkdir -p "$d"
		unzip -q -o "$f" -d "$d"
	fi
done
mkdir -p "$T/classes" "$T/aar-test-classes"
for d in "$T"/aar/main/*/ "$T"/aar/test/*/; do
	out="$T/classes"
	case "$d" in "$T"/aar/test/*) out="$T/aar-test-classes";; esac
	for j in "$d"classes.jar "$d"libs/*.jar; do
		[ -f "$j" ] && { unzip -qq -o "$j" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; }
	done
done
# The app's lists load their first page by setRefreshing(), which it expects to call the refresh
# listener (as the library's later sources do); the served 2.1.1 only shows the refreshing view.
# The same call as a released pull is added once to the unpacked source.
p="$T/aar/main/com.github.chrisbanes.pulltorefresh.library/src/com/handmark/pulltorefresh/library/PullToRefreshBase.java"
if [ -f "$p" ] && ! grep -q "manual refresh calls the listener" "$p"; then
	sed -i 's/^\t\t\tsetState(State.MANUAL_REFRESHING, doScroll);$/&\
\t\t\t\/\/ manual refresh calls the listener (tools\/android-build.sh)\
\t\t\tif (null != mOnRefreshListener) {\
\t\t\t\tmOnRefreshListener.onRefresh(this);\
\t\t\t} else if (null != mOnRefreshListener2 \&\& mCurrentMode == Mode.PULL_FROM_END) {\
\t\t\t\tmOnRefreshListener2.onPullUpToRefresh(this);\
\t\t\t} else if (null != mOnRefreshListener2) {\
\t\t\t\tmOnRefreshListener2.onPullDownToRefresh(this);\
\t\t\t}/' "$p"
fi

# 2. Resources: the app's res first, then each library's; R for the app and every library with res
res=(-S src/main/res)
pkgs=""
for d in "$T"/aar/main/*/; do
	if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then
		res+=(-S "${d}res")
		p=$(grep -o 'package="[^"]*"' "${d}AndroidManifest.xml" | head -1 | cut -d'"' -f2)
		pkgs="$pkgs:$p"
	fi
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
	-M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -I "$FW" \
	-J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "${pkgs#:}"
# R is compiled here: the given R.java files share its paths and stay out of the compile. Classes
# compiled from sources inline R's ids, so when R changes they are removed and compiled again.
sum=$(cat $(find "$T/generated-sources/r" -name R.java | sort) | md5sum)
if [ "$sum" != "$(cat "$T/r.md5" 2>/dev/null)" ]; then
	rm -rf "$T"/classes/com/seldavo "$T"/classes/com/handmark "$T"/classes/com/amap "$T"/classes/com/alibaba \
		"$T"/classes/com/umeng "$T"/classes/com/zcw "$T"/classes/standin
	[ -d "$T/test-classes" ] && find "$T/test-classes" -name '*.class' -delete
	javac -nowarn -encoding UTF-8 -d "$T/classes" $(find "$T/generated-sources/r" -name R.java)
	echo "$sum" > "$T/r.md5"
fi

# 3. Native libraries (JNI), loaded by QBService from java.library.path: qibanet links qibalog,
# qiba links qibanet; each finds its siblings by soname and $ORIGIN
if [ -d src/main/jni ]; then
	JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
	mkdir -p "$T/native"
	prev=""
	for lib in qibalog qibanet qiba; do
		gcc -shared -fPIC -O2 -Wall -I"$JH/include" -I"$JH/include/linux" -Isrc/main/jni \
			src/main/jni/$lib/*.c -o "$T/native/lib$lib.so" -Wl,-soname,lib$lib.so \
			-Wl,-rpath,'$ORIGIN' -L"$T/native" $prev -lpthread
		prev="-l$lib"
	done
fi

# 4. Where Robolectric finds the manifest and the resource apk
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.seldavo.qiba
PROPS
