#!/usr/bin/env python3
"""Rewrite a copy of one AAR's res/ dir so that aapt (v1, Debian) can link it against framework-res.apk (API 29).
Each rewrite keeps every R field the library's code may read. Usage: fix-res.py <res dir>"""
import os, re, shutil, sys
root = sys.argv[1]
# 0. resource dirs for API > 29 (material: color-v31, values-v31, values-v34) reference API-31+ framework
#    resources/attrs (@android:color/system_*, android:lStar). Drop them: at run time the base versions are used.
for d in os.listdir(root):
    m = re.search(r'-v(\d+)(-|$)', d)
    if m and int(m.group(1)) > 29:
        shutil.rmtree(os.path.join(root, d))
files = [os.path.join(d, f) for d, _, fs in os.walk(root) for f in fs if f.endswith(".xml")]
text = {f: open(f, encoding="utf-8").read() for f in files}
# 1. <macro> (aapt2-only, material >= 1.6): collect, drop, and inline every @macro/NAME reference.
macros = {}
for f, s in text.items():
    if os.path.basename(os.path.dirname(f)).startswith("values"):
        for n, v in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', s):
            macros[n] = v.strip()
def resolve(v, depth=0):
    m = re.fullmatch(r'@macro/(\S+)', v)
    return resolve(macros[m.group(1)], depth + 1) if m and depth < 20 else v
for f, s in list(text.items()):
    t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', s)
    t = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: resolve('@macro/' + m.group(1)), t)
    # 2. <id name="x"/> shorthand (aapt2-only) -> <item type="id" name="x"/>
    t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
    t = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', t)
    # 3. android:lStar (API 31, androidx.core >= 1.7 ColorStateListItem): unknown to API 29. Replace by a local
    #    attr that yields the same R field name (ColorStateListItem_android_lStar); it is just never set.
    t = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', t)
    # 4. <attr format=".." name="android:x"/> inside a styleable (constraintlayout) = redefinition for aapt v1
    t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', t)
    t = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"\s*/>', r'<attr name="\1"/>', t)
    # 5. fraction-valued <dimen> (aapt v1 only accepts it as <item type="dimen">)
    t = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', t)
    # 6. forward references to ids (aapt2 resolves @id/x declared later in the file; aapt v1 does not)
    if not os.path.basename(os.path.dirname(f)).startswith("values"):
        t = t.replace('="@id/', '="@+id/')
    if t != s:
        open(f, "w", encoding="utf-8").write(t)
        text[f] = t
