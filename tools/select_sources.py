#!/usr/bin/env python3
"""Lays out the sources that the build compiles: every file under src/main/java, less the files that the
README's exclusion list names (the lines between the 'excluded:begin' and 'excluded:end' markers, each
'- `path` reason'), linked into <out dir> under their own paths.
Usage: select_sources.py <basedir> <out dir>"""
import os, re, shutil, sys

base, out = sys.argv[1], sys.argv[2]
readme = open(os.path.join(base, 'README.md'), encoding='utf-8').read()
block = readme.split('<!-- excluded:begin -->')[1].split('<!-- excluded:end -->')[0]
excluded = set(re.findall(r'^- `([^`]+)`', block, re.M))
src = os.path.join(base, 'src', 'main', 'java')
if os.path.exists(out):
    shutil.rmtree(out)
found = set()
for root, _, files in os.walk(src):
    for f in files:
        path = os.path.relpath(os.path.join(root, f), base)
        if path in excluded:
            found.add(path)
            continue
        dst = os.path.join(out, os.path.relpath(root, src), f)
        os.makedirs(os.path.dirname(dst), exist_ok=True)
        os.symlink(os.path.abspath(os.path.join(root, f)), dst)
stale = excluded - found
if stale:
    sys.exit('README exclusion list names files that are not there: ' + ', '.join(sorted(stale)))
