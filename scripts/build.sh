#!/bin/sh
# Android build steps that Maven has no plugin for, run by exec-maven-plugin (see pom.xml):
#   resources <target>: support-library AARs onto the class path, aapt -> R and the resources
#                       file, and the config that points Robolectric at them;
#   native <target> <java.home>: the JNI library image_filters, and Debian's OpenCV JNI library
#                       under the name opencv_java3.
set -e
target=$2
unjar() { unzip -qo "$1" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
case $1 in
resources)
    rm -rf "$target/aar/x" "$target/generated-sources/r"
    mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
    res="" packages=""
    for aar in "$target"/aar/main/*.aar; do
        dir="$target/aar/x/$(basename "$aar" .aar)"
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unjar "$jar" "$target/classes"; fi
        done
        if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
        if [ -s "$dir/R.txt" ]; then
            packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
        fi
    done
    for aar in "$target"/aar/test/*.aar; do
        unzip -qo "$aar" classes.jar -d "$target/aar/x/test"
        unjar "$target/aar/x/test/classes.jar" "$target/test-classes"
    done
    aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" \
        -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res $res \
        -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
    cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.fotoglobal.cartoonphotoeffect
PROPS
    ;;
native)
    mkdir -p "$target/native"
    ln -sf /usr/lib/jni/libopencv_java460.so "$target/native/libopencv_java3.so"
    g++ -std=c++17 -O2 -fPIC -shared -I"$3/include" -I"$3/include/linux" -I"$target/jni" \
        -o "$target/native/libimage_filters.so" src/main/cpp/image_filters.cpp $(pkg-config --cflags --libs opencv4)
    ;;
esac
