#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, resources beside
# them) and has Debian's aapt build R and target/resources.ap_ from the app's and their resources.
set -e
cd target
res=() packages=()
for aar in aar/*.aar; do
    dir=aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d classes
    done
    if [ -d "$dir/res" ]; then
        # aapt 10 does not know the <id name=.../> shorthand
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
    -J generated-sources/r -F resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
