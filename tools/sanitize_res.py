#!/usr/bin/env python3
"""Copy an AAR's res/ tree, rewriting aapt2-only constructs so that Debian's aapt (v1, API 29
framework) accepts it: <id name=..> -> <item type="id">, drop android: attrs unknown to the
framework-res.apk in use, drop <macro>/<overlayable>.
Usage: sanitize_res.py <fw_attrs.txt> <src_res> <dst_res>"""
import os, re, shutil, sys

fw = set(open(sys.argv[1]).read().split())
src, dst = sys.argv[2], sys.argv[3]

def unknown(name):
    return name not in fw

ID_RE = re.compile(r'<id\s+name="([^"]+)"\s*(/>|>\s*</id>)')
ATTR_DECL_RE = re.compile(r'\s*<attr\s+(?:format="[^"]*"\s+)?name="android:([A-Za-z0-9_]+)"[^>]*?(/>|>.*?</attr>)', re.S)
ITEM_RE = re.compile(r'\s*<item\s+name="android:([A-Za-z0-9_]+)"[^>]*?(/>|>.*?</item>)', re.S)
XML_ATTR_RE = re.compile(r'\s+android:([A-Za-z0-9_]+)="[^"]*"')
REF_RE = re.compile(r'\?android:(?:attr/)?([A-Za-z0-9_]+)')
DROP_TAGS_RE = re.compile(r'\s*<(macro|overlayable)\b.*?(</\1>|/>)', re.S)

def fix_values(t):
    t = ID_RE.sub(lambda m: '<item type="id" name="%s"/>' % m.group(1), t)
    # a framework attr can only be referenced, not redefined: drop unknown ones, strip format= from known ones
    t = ATTR_DECL_RE.sub(lambda m: '' if unknown(m.group(1)) else re.sub(r'\s+format="[^"]*"', '', m.group(0)), t)
    def item(m):
        if unknown(m.group(1)): return ''
        refs = REF_RE.findall(m.group(0))
        if any(unknown(r) for r in refs): return ''
        return m.group(0)
    t = ITEM_RE.sub(item, t)
    t = DROP_TAGS_RE.sub('', t)
    # aapt2 tolerates an attr listed twice in one <declare-styleable>; aapt v1 does not
    def dedupe(m):
        seen = set()
        def one(a):
            n = a.group(1)
            if n in seen: return ''
            seen.add(n); return a.group(0)
        return re.sub(r'\s*<attr\s+name="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', one, m.group(0), flags=re.S)
    t = re.sub(r'<declare-styleable\b.*?</declare-styleable>', dedupe, t, flags=re.S)
    return t

def fix_other(t):
    # aapt2 accepts forward @id/x references; aapt v1 wants them declared: @id/ -> @+id/
    t = re.sub(r'="@id/', '="@+id/', t)
    def a(m):
        return '' if unknown(m.group(1)) else m.group(0)
    t = XML_ATTR_RE.sub(a, t)
    # attribute values that reference unknown ?android:attr/X -> drop the attribute
    t = re.sub(r'\s+[A-Za-z_:]+="\?android:(?:attr/)?([A-Za-z0-9_]+)"',
               lambda m: '' if unknown(m.group(1)) else m.group(0), t)
    return t

if os.path.exists(dst): shutil.rmtree(dst)
for root, dirs, files in os.walk(src):
    rel = os.path.relpath(root, src)
    out = os.path.join(dst, rel)
    os.makedirs(out, exist_ok=True)
    for f in files:
        s, d = os.path.join(root, f), os.path.join(out, f)
        if f.endswith('.xml'):
            t = open(s, encoding='utf-8').read()
            folder = os.path.basename(root)
            t = fix_values(t) if folder.startswith('values') else fix_other(t)
            open(d, 'w', encoding='utf-8').write(t)
        else:
            shutil.copyfile(s, d)
