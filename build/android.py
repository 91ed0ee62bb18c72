#!/usr/bin/env python3
"""The Android part of the Maven build (generate-sources), with Debian's aapt.

Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
class paths (target/classes for main AARs, target/test-classes for test-only ones), mends the
few resource texts that aapt v1 cannot read, runs aapt on the manifest and src/main/res with the
libraries' res, writes fast.explorer.web.browser.R (and the project's two other R packages), an R
class for each library from its R.txt, and Robolectric's test_config.properties.
"""
import os
import re
import subprocess
import sys
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
EXTRA_PACKAGES = ['com.prisario.adv', 'desk.weather.res.values']
FIXES = [
    (re.compile(r'<id\s+name="([^"]+)"\s*/>'), r'<item type="id" name="\1"/>'),
    (re.compile(r'(<attr\s+)format="[^"]*"\s+(name="android:[^"]+"\s*/>)'), r'\1\2'),
    (re.compile(r'"@id/'), '"@+id/'),
]


def unpack(aar, dest, classes):
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    for root, _, names in os.walk(dest):
        for name in names:
            path = os.path.join(root, name)
            if name.endswith('.jar'):
                with zipfile.ZipFile(path) as jar:
                    jar.extractall(classes, [n for n in jar.namelist() if not n.startswith('META-INF/')])
            elif name.endswith('.xml') and os.sep + 'res' + os.sep in path:
                with open(path, encoding='utf-8') as f:
                    text = f.read()
                fixed = text
                for pattern, repl in FIXES:
                    fixed = pattern.sub(repl, fixed)
                if fixed != text:
                    with open(path, 'w', encoding='utf-8') as f:
                        f.write(fixed)


def symbols(path):
    """R.txt lines keyed by (type, name)."""
    out = {}
    with open(path, encoding='utf-8') as f:
        for line in f:
            parts = line.split(None, 3)
            if len(parts) == 4:
                out[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return out


def write_r(package, names, app, gen):
    by_type = {}
    for key in names:
        if key in app:
            by_type.setdefault(key[0], []).append((key[1],) + app[key])
    folder = os.path.join(gen, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'R.java'), 'w', encoding='utf-8') as f:
        f.write('package %s;\n\npublic final class R {\n' % package)
        for kind in sorted(by_type):
            f.write('  public static final class %s {\n' % kind)
            for name, jtype, value in sorted(by_type[kind]):
                f.write('    public static final %s %s = %s;\n' % (jtype, name, value.replace('{', 'new int[] {')
                                                                   if jtype == 'int[]' else value))
            f.write('  }\n')
        f.write('}\n')


def main(base):
    target = os.path.join(base, 'target')
    aars = os.path.join(target, 'aars')
    main_aars = set(os.listdir(os.path.join(aars, 'main')))
    res_dirs, packages = [], {}
    for name in sorted(os.listdir(os.path.join(aars, 'test'))):
        dest = os.path.join(target, 'aar', name[:-4])
        if not os.path.isdir(dest):
            unpack(os.path.join(aars, 'test', name), dest,
                   os.path.join(target, 'classes' if name in main_aars else 'test-classes'))
        if name not in main_aars:
            continue
        if os.path.isdir(os.path.join(dest, 'res')):
            res_dirs.append(os.path.join(dest, 'res'))
        with open(os.path.join(dest, 'AndroidManifest.xml'), encoding='utf-8') as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        if os.path.isfile(os.path.join(dest, 'R.txt')):
            packages.setdefault(package, {}).update(symbols(os.path.join(dest, 'R.txt')))

    gen = os.path.join(target, 'generated-sources', 'r')
    symbols_dir = os.path.join(target, 'aapt')
    os.makedirs(gen, exist_ok=True)
    os.makedirs(symbols_dir, exist_ok=True)
    manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
    apk = os.path.join(target, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', FRAMEWORK, '-S', os.path.join(base, 'src', 'main', 'res')]
    for res in res_dirs:
        cmd += ['-S', res]
    assets = os.path.join(base, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['--extra-packages', ':'.join(EXTRA_PACKAGES),
            '-J', gen, '--output-text-symbols', symbols_dir, '-F', apk]
    subprocess.run(cmd, check=True)

    app = symbols(os.path.join(symbols_dir, 'R.txt'))
    for package, names in packages.items():
        write_r(package, names, app, gen)

    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (manifest, apk, 'fast.explorer.web.browser'))


if __name__ == '__main__':
    main(os.path.abspath(sys.argv[1]))
