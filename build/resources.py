#!/usr/bin/env python3
"""Resource step of the Maven build (phase generate-sources), run from the project's root.

Unpacks every AAR that Maven copied to target/aars, puts its classes into target/classes, compiles the app's and
the libraries' resources with Debian's aapt into target/resources.ap_, writes the libraries' R
classes into target/generated-sources/r and Robolectric's test_config.properties. The committed
R classes (com.application.edugpt, androidx.cardview) keep their numbers: public.xml is made from
them, and aapt's copies of them are not compiled.
"""
import glob, os, re, shutil, subprocess, zipfile

TARGET = os.path.abspath('target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.application.edugpt'
COMMITTED_R = ['src/main/java/com/application/edugpt/R.java', 'src/main/java/androidx/cardview/R.java']


def public_xml():
    """One <public> per entry of the committed R classes; attr and styleable can't be pinned."""
    rows = []
    for path in COMMITTED_R:
        kind = None
        for line in open(path):
            m = re.match(r'\s*public static final class (\w+)', line)
            if m:
                kind = m.group(1)
                continue
            m = re.match(r'\s*public static final int (\w+) = (\d+);', line)
            if m and kind not in ('attr', 'styleable'):
                name = m.group(1).replace('_', '.') if kind == 'style' else m.group(1)
                rows.append('  <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, int(m.group(2))))
    return '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % '\n'.join(rows)


def rewrite(res):
    """aapt1 spellings for the aapt2-only forms in library resources."""
    for path in glob.glob(os.path.join(res, '*', '*.xml')):
        folder = os.path.basename(os.path.dirname(path))
        text = original = open(path, encoding='utf-8').read()
        if folder.startswith('values'):
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', text)
        elif folder.startswith('layout'):
            text = re.sub(r'"@id/', '"@+id/', text)
        if text != original:
            open(path, 'w', encoding='utf-8').write(text)


def main():
    classes = os.path.join(TARGET, 'classes')
    res_root = os.path.join(TARGET, 'res')
    assets = os.path.join(TARGET, 'assets')
    r_dir = os.path.join(TARGET, 'generated-sources', 'r')
    for d in (res_root, assets, r_dir):
        shutil.rmtree(d, ignore_errors=True)
    os.makedirs(assets)
    os.makedirs(r_dir)
    shutil.copytree('src/main/res', os.path.join(res_root, 'app'))
    open(os.path.join(res_root, 'app', 'values', 'public.xml'), 'w').write(public_xml())

    sources, packages = [os.path.join(res_root, 'app')], []
    for archive in sorted(glob.glob(os.path.join(TARGET, 'aars', '*.aar'))):
        aar = os.path.join(TARGET, 'aar', os.path.basename(archive)[:-4])
        if not os.path.isdir(aar):
            zipfile.ZipFile(archive).extractall(aar)
        for jar in [os.path.join(aar, 'classes.jar')] + glob.glob(os.path.join(aar, 'libs', '*.jar')):
            if os.path.exists(jar):
                zipfile.ZipFile(jar).extractall(classes)
        if os.path.isdir(os.path.join(aar, 'assets')):
            shutil.copytree(os.path.join(aar, 'assets'), assets, dirs_exist_ok=True)
        res = os.path.join(aar, 'res')
        if not os.path.isdir(res) or not os.listdir(res):
            continue
        copy = os.path.join(res_root, os.path.basename(aar))
        shutil.copytree(res, copy)
        rewrite(copy)
        sources.append(copy)
        package = re.search(r'package="([^"]+)"', open(os.path.join(aar, 'AndroidManifest.xml')).read()).group(1)
        if package not in packages and package != 'androidx.cardview':
            packages.append(package)

    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
               '-I', FRAMEWORK, '-J', r_dir, '-A', assets, '-F', os.path.join(TARGET, 'resources.ap_'),
               '--extra-packages', ':'.join(packages)]
    for source in sources:
        command += ['-S', source]
    subprocess.run(command, check=True)
    for path in COMMITTED_R:
        generated = os.path.join(r_dir, os.path.relpath(path, "src/main/java"))
        if os.path.exists(generated):
            os.remove(generated)

    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as out:
        out.write('android_merged_manifest=%s\n' % os.path.abspath('src/main/AndroidManifest.xml'))
        out.write('android_merged_resources=%s\n' % os.path.join(res_root, 'app'))
        out.write('android_merged_assets=%s\n' % assets)
        out.write('android_resource_apk=%s\n' % os.path.join(TARGET, 'resources.ap_'))
        out.write('android_custom_package=%s\n' % APP_PACKAGE)


main()
