#!/usr/bin/env python3
"""Android steps of the Maven build (generate-sources), run from the project root by exec-maven-plugin.
 1. copies src/main/java and stubs/main (the stand-ins the app compiles against) to target/src;
 2. unpacks each Android archive in target/aar (classes.jar, libs/*.jar) into target/classes, its assets into
    target/assets (with src/main/assets);
 3. rewrites each archive's res/ for Debian's aapt 1 (the rules of shared/tools/normres.py) into target/res;
 4. runs aapt: R.java for the app, the code's other R packages and every library into target/src,
    and the resource APK target/app.ap_ that Robolectric loads;
 5. writes com/android/tools/test_config.properties for Robolectric;
 6. makes target/kotlin-parcelize-compiler.jar usable by kotlin-maven-plugin: that jar is built for the embeddable
    compiler (com.intellij relocated under org.jetbrains.kotlin), the plugin runs the plain one."""
import glob, os, re, shutil, struct, subprocess, sys, zipfile

FW = '/usr/share/android-framework-res/framework-res.apk'
CODE_PACKAGES = ['com.pelvivio.commonmodules', 'com.pelvivio.calendarcomponent', 'com.captivate.mymca']
root = os.getcwd()
target = os.path.join(root, 'target')

src = os.path.join(target, 'src')
shutil.rmtree(src, ignore_errors=True)
for base in ['src/main/java', 'stubs/main']:
    for d, _, files in os.walk(base):
        for f in files:
            rel = os.path.relpath(os.path.join(d, f), base)
            os.makedirs(os.path.join(src, os.path.dirname(rel)), exist_ok=True)
            shutil.copy2(os.path.join(d, f), os.path.join(src, rel))

dump = subprocess.run(['aapt', 'dump', 'resources', FW], capture_output=True, text=True).stdout
known = set(re.findall(r'android:attr/([A-Za-z0-9_]+)', dump))

def rewrite(t, values):
    t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
    t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', t)
    t = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', t)
    t = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
    t = re.sub(r'<attr name="android:([A-Za-z0-9_]+)"\s*/>',
               lambda m: m.group(0) if m.group(1) in known else '<attr name="android_%s" format="float"/>' % m.group(1), t)
    t = re.sub(r'<item name="android:([A-Za-z0-9_]+)"[^>]*>[^<]*</item>',
               lambda m: m.group(0) if m.group(1) in known else '', t)
    t = re.sub(r'\sandroid:([A-Za-z0-9_]+)="[^"]*"', lambda m: m.group(0) if m.group(1) in known else '', t)
    if not values:
        t = t.replace('"@id/', '"@+id/')
    return t

def normres(zf, prefix, dst):
    for name in zf.namelist():
        if not name.startswith(prefix) or name.endswith('/'):
            continue
        rel = name[len(prefix):]
        m = re.search(r'-v(\d+)', rel.split('/')[0])
        if m and int(m.group(1)) > 29:
            continue
        out = os.path.join(dst, rel)
        os.makedirs(os.path.dirname(out), exist_ok=True)
        data = zf.read(name)
        if name.endswith('.xml'):
            data = rewrite(data.decode('utf-8'), rel.startswith('values')).encode('utf-8')
        with open(out, 'wb') as o:
            o.write(data)

classes, res = os.path.join(target, 'classes'), os.path.join(target, 'res')
stamp = os.path.join(target, 'aar.stamp')
aars = sorted(glob.glob(os.path.join(target, 'aar', '*.aar')))
packages = []
fresh = os.path.exists(stamp) and all(os.path.getmtime(a) <= os.path.getmtime(stamp) for a in aars + [__file__])
if not fresh:
    shutil.rmtree(res, ignore_errors=True)
    shutil.rmtree(os.path.join(target, 'assets'), ignore_errors=True)
for aar in aars:
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as zf:
        packages.append(re.search(r'package="([^"]+)"', zf.read('AndroidManifest.xml').decode('utf-8')).group(1))
        if fresh:
            continue
        for jar in [n for n in zf.namelist() if n == 'classes.jar' or re.match(r'libs/[^/]+\.jar$', n)]:
            path = os.path.join(target, 'aar', name + '-' + os.path.basename(jar))
            with open(path, 'wb') as o:
                o.write(zf.read(jar))
            with zipfile.ZipFile(path) as cj:
                cj.extractall(classes, [n for n in cj.namelist() if not n.startswith('META-INF/') or n.endswith('.kotlin_module')])
        if any(n.startswith('res/') and not n.endswith('/') for n in zf.namelist()):
            normres(zf, 'res/', os.path.join(res, name))
        zf.extractall(os.path.join(target, 'assets'), [n for n in zf.namelist() if n.startswith('assets/')])
open(stamp, 'w').close()

extra = [p for p in sorted(set(packages + CODE_PACKAGES)) if p not in ('com.pelvivio.link', 'androidx.savedstate.ktx')]
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-J', src, '-M', 'src/main/AndroidManifest.xml',
       '-S', 'src/main/res']
for d in sorted(glob.glob(os.path.join(res, '*'))):
    cmd += ['-S', d]
if os.path.isdir('src/main/assets'):
    shutil.copytree('src/main/assets', os.path.join(target, 'assets', 'assets'), dirs_exist_ok=True)
if os.path.isdir(os.path.join(target, 'assets', 'assets')):
    cmd += ['-A', os.path.join(target, 'assets', 'assets')]
cmd += ['--extra-packages', ':'.join(extra), '-I', FW, '-F', os.path.join(target, 'app.ap_')]
subprocess.run(cmd, check=True)

props = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(props, exist_ok=True)
with open(os.path.join(props, 'test_config.properties'), 'w') as o:
    o.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.pelvivio.link\n'
            % (os.path.join(root, 'src/main/AndroidManifest.xml'), os.path.join(target, 'app.ap_')))

def unshade(data):
    """Class file with org/jetbrains/kotlin/com/intellij renamed com/intellij in its constant pool."""
    out, i = [data[:10]], 10
    count, n = struct.unpack('>H', data[8:10])[0], 1
    sizes = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
    while n < count:
        tag = data[i]
        if tag == 1:
            length = struct.unpack('>H', data[i + 1:i + 3])[0]
            text = data[i + 3:i + 3 + length].replace(b'org/jetbrains/kotlin/com/intellij/', b'com/intellij/')
            out.append(bytes([1]) + struct.pack('>H', len(text)) + text)
            i += 3 + length
        else:
            out.append(data[i:i + 1 + sizes[tag]])
            i += 1 + sizes[tag]
        n += 2 if tag in (5, 6) else 1
    out.append(data[i:])
    return b''.join(out)

plugin = os.path.join(target, 'kotlin-parcelize-compiler.jar')
with zipfile.ZipFile(plugin) as zin, zipfile.ZipFile(plugin + '.tmp', 'w', zipfile.ZIP_DEFLATED) as zout:
    for item in zin.infolist():
        data = zin.read(item)
        zout.writestr(item, unshade(data) if item.filename.endswith('.class') else data)
os.replace(plugin + '.tmp', plugin)
