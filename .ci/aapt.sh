#!/usr/bin/env bash
# 构建步骤（pom 的 generate-sources 调用）：解开 AAR，把其 classes.jar 放进类路径，再用 aapt 生成 R 与资源包 .ap_
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aars $t/classes $t/test-classes $t/generated-sources/r
unpack() { # $1 = aar, $2 = classes 目录
    local d=$t/aars/$(basename "$1" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && unzip -qo "$1" -d "$d"
        # aapt v1 不认 <id name="x"/> 的简写
        [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    fi
    if [ ! -f "$2/.$(basename "$d")" ]; then
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d "$2"; fi
        done
        touch "$2/.$(basename "$d")"
    fi
    echo "$d"
}
compile=$(tr ':' '\n' < $t/aar-compile.txt | grep -v '^$' || true)
res=() pkgs=()
for a in $compile; do
    d=$(unpack "$a" $t/classes)
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for a in $(tr ':' '\n' < $t/aar-test.txt | grep -v '^$' || true); do
    grep -qxF "$a" <<< "$compile" || unpack "$a" $t/test-classes > /dev/null
done
extra=$(IFS=:; echo "com.calverex.ksout:${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets \
    -J $t/generated-sources/r --custom-package uni.dcloud.io.uniplugin_component \
    --extra-packages "$extra" -F $t/app.ap_
