#!/usr/bin/env python3
"""Stand-in for the retired kotlin-android-extensions 'synthetic' plugin: for every layout
res/layout*/NAME.xml write Kotlin sources declaring what `import kotlinx.android.synthetic.main.NAME.*`
and `...main.NAME.view.*` would give: one extension property per android:id="@+id/X" on
Activity, Dialog, androidx Fragment (its view) and, in the .view package, on View.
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
