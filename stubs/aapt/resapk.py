#!/usr/bin/env python3
# Stand-in for the Android build's resource packaging step (aapt2): packs src/main/AndroidManifest.xml,
# compiled to Android's binary XML, and src/main/assets/** into the resource APK that Robolectric
# 4.18.1 loads as the app's package (android_resource_apk in com/android/tools/test_config.properties).
# No resources.arsc: the app has no res/. Only the android: attributes the manifest uses are known.
# Usage: resapk.py AndroidManifest.xml assets_dir out.apk
import struct, sys, os, zipfile, xml.etree.ElementTree as ET

ANDROID = 'http://schemas.android.com/apk/res/android'
ATTR_IDS = {'name': 0x01010003, 'exported': 0x01010010, 'label': 0x01010001,
            'minSdkVersion': 0x0101020c, 'targetSdkVersion': 0x01010270,
            'versionCode': 0x0101021b, 'versionName': 0x0101021c,
            'foregroundServiceType': 0x01010599}
INT_ATTRS = {'minSdkVersion', 'targetSdkVersion', 'versionCode'}
FLAGS = {'foregroundServiceType': {'connectedDevice': 0x10}}

def chunk(typ, hsize, body):
    return struct.pack('<HHI', typ, hsize, 8 + len(body)) + body

def compile_xml(path):
    root = ET.parse(path).getroot()
    strings, index = [], {}
    def s(v):
        if v not in index:
            index[v] = len(strings); strings.append(v)
        return index[v]
    # Attribute names with resource ids come first, in the order of the resource map.
    attr_names = [n for n in ATTR_IDS]
    for n in attr_names: s(n)
    s('android'); s(ANDROID)
    nodes = []
    def walk(e, depth):
        attrs = []
        for k, v in e.attrib.items():
            ns, local = (k[1:].split('}') if k.startswith('{') else (None, k))
            if ns == ANDROID:
                if local in INT_ATTRS: val = (0x10, int(v), None)
                elif local in FLAGS: val = (0x11, FLAGS[local][v], None)
                elif v in ('true', 'false'): val = (0x12, 0xffffffff if v == 'true' else 0, None)
                else: val = (0x03, s(v), s(v))
                attrs.append((s(ANDROID), s(local), ATTR_IDS[local], val))
            else:
                attrs.append((0xffffffff, s(local), 0, (0x03, s(v), s(v))))
        attrs.sort(key=lambda a: a[2] if a[2] else 0x7fffffff)
        nodes.append(('start', s(e.tag), attrs))
        for c in e: walk(c, depth + 1)
        nodes.append(('end', s(e.tag), None))
    walk(root, 0)
    # String pool (UTF-8).
    data, offsets = b'', []
    for t in strings:
        b = t.encode('utf-8'); offsets.append(len(data))
        ln = lambda n: bytes([n]) if n < 0x80 else bytes([0x80 | (n >> 8), n & 0xff])
        data += ln(len(t)) + ln(len(b)) + b + b'\0'
    data += b'\0' * (-len(data) % 4)
    hdr = 28
    sp = struct.pack('<IIIII', len(strings), 0, 0x100, hdr + 4 * len(strings), 0)
    sp += b''.join(struct.pack('<I', o) for o in offsets) + data
    out = chunk(0x0001, hdr, sp)
    out += chunk(0x0180, 8, b''.join(struct.pack('<I', ATTR_IDS[n]) for n in attr_names))
    nsb = struct.pack('<IiII', 1, -1, s('android'), s(ANDROID))
    out += chunk(0x0100, 16, nsb)
    for kind, name, attrs in nodes:
        if kind == 'start':
            body = struct.pack('<Ii', 1, -1) + struct.pack('<iIHHHHHH', -1, name, 20, 20, len(attrs), 0, 0, 0)
            for ns, an, _, (dt, d, raw) in attrs:
                body += struct.pack('<IIIHBBI', ns, an, 0xffffffff if raw is None else raw, 8, 0, dt, d)
            out += chunk(0x0102, 16, body)
        else:
            out += chunk(0x0103, 16, struct.pack('<IiiI', 1, -1, -1, name))
    out += chunk(0x0101, 16, nsb)
    return chunk(0x0003, 8, out)

def main(manifest, assets, apk):
    os.makedirs(os.path.dirname(os.path.abspath(apk)), exist_ok=True)
    with zipfile.ZipFile(apk, 'w', zipfile.ZIP_STORED) as z:
        z.writestr('AndroidManifest.xml', compile_xml(manifest))
        for d, _, files in sorted(os.walk(assets)):
            for f in sorted(files):
                p = os.path.join(d, f)
                z.write(p, 'assets/' + os.path.relpath(p, assets))

if __name__ == '__main__':
    main(*sys.argv[1:4])
