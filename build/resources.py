#!/usr/bin/env python3
"""Android's part of the build, which Maven lacks.

  build/resources.py <target dir> <framework-res.apk>

Unpacks each AAR that Maven copied to <target>/aar, puts its classes.jar on the class path
(<target>/classes), links the app's and the AARs' resources with Debian's aapt (Android 10's) into R
classes and the resource apk, and tells Robolectric where they are (com/android/tools/test_config.properties).
That aapt predates two forms the AARs use, so their values are rewritten first: <id name=".."/> becomes
<item type="id" name=".."/>, an attribute listed twice in one declare-styleable is listed once, a
framework attribute is not given a format again, and a layout's reference to an id declared further down
declares it (@+id).
"""
import os, re, shutil, subprocess, sys, zipfile

target, framework = os.path.abspath(sys.argv[1]), sys.argv[2]
top = os.getcwd()
classes = os.path.join(target, 'classes')
os.makedirs(classes, exist_ok=True)

def styleable_once(match):
    seen, out = set(), []
    for line in match.group(0).split('\n'):
        name = re.search(r'<attr name="([^"]+)"', line)
        if name and name.group(1) in seen and line.strip().endswith('/>'):
            continue
        if name:
            seen.add(name.group(1))
        out.append(line)
    return '\n'.join(out)

res_dirs, packages = ['src/main/res'], []
for name in sorted(os.listdir(os.path.join(target, 'aar'))):
    if not name.endswith('.aar'):
        continue
    unpacked = os.path.join(target, 'aar', name[:-4])
    shutil.rmtree(unpacked, ignore_errors=True)
    with zipfile.ZipFile(os.path.join(target, 'aar', name)) as aar:
        aar.extractall(unpacked)
    jar = os.path.join(unpacked, 'classes.jar')
    if os.path.exists(jar):
        with zipfile.ZipFile(jar) as z:
            z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/')])
    res = os.path.join(unpacked, 'res')
    if not os.path.isdir(res) or not os.listdir(res):
        continue
    for folder in os.listdir(res):
        if folder.startswith('values'):
            for xml in os.listdir(os.path.join(res, folder)):
                path = os.path.join(res, folder, xml)
                text = open(path, encoding='utf-8').read()
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
                text = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', styleable_once, text, flags=re.S)
                open(path, 'w', encoding='utf-8').write(text)
    for folder in os.listdir(res):
        if folder.startswith('layout'):
            for xml in os.listdir(os.path.join(res, folder)):
                path = os.path.join(res, folder, xml)
                text = open(path, encoding='utf-8').read()
                open(path, 'w', encoding='utf-8').write(text.replace('"@id/', '"@+id/'))
    manifest = open(os.path.join(unpacked, 'AndroidManifest.xml'), encoding='utf-8').read()
    res_dirs.append(res)
    packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', 'src/main/AndroidManifest.xml', '-A', 'src/main/assets', '-I', framework,
           '--extra-packages', ':'.join(packages),
           '-J', os.path.join(target, 'generated-sources', 'r'), '-F', os.path.join(target, 'resources.ap_')]
for res in res_dirs:
    command += ['-S', res]
os.makedirs(os.path.join(target, 'generated-sources', 'r'), exist_ok=True)
subprocess.run(command, check=True)

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write(f'android_merged_manifest={top}/src/main/AndroidManifest.xml\n'
            f'android_merged_assets={top}/src/main/assets\n'
            f'android_resource_apk={target}/resources.ap_\n'
            'android_custom_package=com.galnelin.download\n')
