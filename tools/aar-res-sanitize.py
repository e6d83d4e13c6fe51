#!/usr/bin/env python3
"""Copies an AAR's res/ folder, rewriting the three things Debian's aapt v1 can't read:
<id name="x"/> in values, format= on android:* attributes re-declared in a declare-styleable,
and @id/x used before the @+id/x that declares it in layouts."""
import os, re, shutil, sys

src, dst = sys.argv[1], sys.argv[2]
for root, _, files in os.walk(src):
    out = os.path.join(dst, os.path.relpath(root, src))
    os.makedirs(out, exist_ok=True)
    values = os.path.basename(root).startswith('values')
    for name in files:
        path = os.path.join(root, name)
        if not name.endswith('.xml'):
            shutil.copy(path, out)
            continue
        text = open(path, encoding='utf-8').read()
        if values:
            text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<attr\s[^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
        else:
            text = text.replace('"@id/', '"@+id/')
        open(os.path.join(out, name), 'w', encoding='utf-8').write(text)
