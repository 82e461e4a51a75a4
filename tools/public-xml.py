#!/usr/bin/env python3
"""Writes src/main/res/values/ids.xml and public.xml from what res/ defines.

ids.xml declares every id that a layout or menu creates with @+id/; public.xml pins each resource that res/
defines to the number R.java gives it, so that aapt keeps R.java's numbers.
Run from the project's root after adding resources: python3 tools/public-xml.py
"""
import os, re

RES = 'src/main/res'
R_JAVA = 'src/main/java/com/jd/mrd/delivery/R.java'

numbers, kind = {}, None
for line in open(R_JAVA, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+)=(0x[0-9a-f]+);', line)
    if m and kind != 'styleable':
        numbers[(kind, m.group(1))] = m.group(2)

defined, created_ids = set(), set()
for folder in sorted(os.listdir(RES)):
    kind = folder.split('-')[0]
    for name in sorted(os.listdir(os.path.join(RES, folder))):
        path = os.path.join(RES, folder, name)
        text = open(path, encoding='utf-8', errors='replace').read() if name.endswith('.xml') else ''
        if kind == 'values':
            if name in ('public.xml', 'ids.xml'):
                continue
            for tag, attrs in re.findall(r'<(string|color|dimen|style|attr|item|string-array|integer-array|array|bool|integer|declare-styleable)\b([^>]*)>', text):
                n = re.search(r'\bname="([^"]+)"', attrs)
                t = re.search(r'\btype="([^"]+)"', attrs)
                if not n or tag == 'declare-styleable' or (tag == 'item' and not t):
                    continue
                rtype = t.group(1) if tag == 'item' else {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                if tag == 'attr' and ':' in n.group(1):
                    continue
                defined.add((rtype, n.group(1).replace('.', '_')))
        else:
            defined.add((kind, name.split('.')[0]))
        created_ids.update(re.findall(r'@\+id/(\w+)', text))

with open(os.path.join(RES, 'values', 'ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/public-xml.py: the ids that layouts create. -->\n<resources>\n')
    for name in sorted(created_ids):
        f.write('    <item type="id" name="%s"/>\n' % name)
    f.write('</resources>\n')
defined.update(('id', name) for name in created_ids)

with open(os.path.join(RES, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/public-xml.py: the numbers of the first commit\'s R.java. -->\n<resources>\n')
    for (rtype, name) in sorted(defined, key=lambda k: numbers.get(k, '')):
        if (rtype, name) in numbers:
            f.write('    <public type="%s" name="%s" id="%s"/>\n' % (rtype, name, numbers[(rtype, name)]))
    f.write('</resources>\n')
