#!/usr/bin/env python3
"""Stand-in for the retired kotlin-android-extensions 'synthetic' plugin: for every layout
res/layout*/NAME.xml write Kotlin sources declaring what `import kotlinx.android.synthetic.main.NAME.*`
and `...main.NAME.view.*` would give: one extension property per android:id="@+id/X" on
Activity, Dialog, androidx Fragment (its view) and, in the .view package, on View.
A view whose class the build does not have yet (not android.*, not unpacked from a library into
target/classes, not declared in the selected sources or stubs/lib) is typed android.view.View, so the
generated accessors compile while that class is still missing; they take its type once it is there.
Usage: gen_synthetic.py <app R package> <out dir> <res dir>..."""
import os, re, sys, glob
import xml.etree.ElementTree as ET

A = '{http://schemas.android.com/apk/res/android}'
pkg, out, resdirs = sys.argv[1], sys.argv[2], sys.argv[3:]
VIEW_PKG = {'View', 'ViewGroup', 'SurfaceView', 'TextureView', 'ViewStub'}
KW = {'as','break','class','continue','do','else','false','for','fun','if','in','interface','is',
      'null','object','package','return','super','this','throw','true','try','typealias','typeof','val','var','when','while'}

def cls(tag):
    if '.' in tag: return tag
    if tag in VIEW_PKG: return 'android.view.' + tag
    if tag == 'WebView': return 'android.webkit.WebView'
    if tag in ('include', 'fragment', 'view'): return 'android.view.View'
    return 'android.widget.' + tag

TARGET = os.path.dirname(os.path.dirname(os.path.abspath(out)))  # <target>/generated-sources/synthetic
ROOTS = [os.path.join(TARGET, 'app-src'), os.path.join(os.path.dirname(TARGET), 'stubs', 'lib')]
_known = {}

def available(c):
    if c.startswith(('android.', 'java.')): return True
    if c not in _known:
        rel = c.replace('.', '/')
        found = os.path.exists(os.path.join(TARGET, 'classes', rel + '.class'))
        pkg_dir, simple = os.path.split(rel)
        decl = re.compile(r'\b(class|interface|typealias)\s+%s\b' % re.escape(simple))
        for root in ROOTS:
            d = os.path.join(root, pkg_dir)
            if found or not os.path.isdir(d): continue
            for f in os.listdir(d):
                if f.endswith(('.kt', '.java')) and decl.search(open(os.path.join(d, f), encoding='utf-8', errors='replace').read()):
                    found = True
                    break
        _known[c] = found
    return _known[c]

layouts = {}
for rd in resdirs:
    for f in glob.glob(os.path.join(rd, 'layout*', '*.xml')):
        name = os.path.splitext(os.path.basename(f))[0]
        ids = layouts.setdefault(name, {})
        for el in ET.parse(f).iter():
            i = el.get(A + 'id')
            if not i or not i.startswith('@+id/'): continue
            i = i[5:]
            c = el.get('class') if el.tag == 'view' and el.get('class') else cls(el.tag)
            if not available(c): c = 'android.view.View'
            if i in ids and ids[i] != c: c = 'android.view.View'
            ids[i] = c

def prop(recv, i, c, body):
    n = '`%s`' % i if i in KW else i
    return 'inline val %s.%s: %s\n    get() = %s\n' % (recv, n, c, body)

for name, ids in sorted(layouts.items()):
    for sub, recvs in (('', ['android.app.Activity', 'android.app.Dialog', 'androidx.fragment.app.Fragment']),
                       ('.view', ['android.view.View'])):
        p = 'kotlinx.android.synthetic.main.%s%s' % (name, sub)
        d = os.path.join(out, *p.split('.'))
        os.makedirs(d, exist_ok=True)
        s = ['@file:Suppress("UNCHECKED_CAST", "NOTHING_TO_INLINE", "unused")\n',
             'package %s\n\n' % p]
        for i, c in sorted(ids.items()):
            for r in recvs:
                if r.endswith('Fragment'):
                    body = '(requireView().findViewById<android.view.View>(%s.R.id.%s) as %s)' % (pkg, i, c)
                else:
                    body = '(findViewById<android.view.View>(%s.R.id.%s) as %s)' % (pkg, i, c)
                s.append(prop(r, i, c, body))
        open(os.path.join(d, 'Synthetic.kt'), 'w').write(''.join(s))
print('synthetic: %d layouts' % len(layouts))
