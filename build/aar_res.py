"""Rewrites the AARs' resources into the forms that Debian's aapt2 (API 29) reads.

Usage: aar_res.py FRAMEWORK_ATTRS OUT LIBRARY_RES... ; prints the rewritten res folders.
Newer forms become older ones (<macro> values are put in place, an @id that a layout uses before
another file declares it becomes @+id, folders for API 30 and up are left out), and attributes
that the API 29 framework lacks are dropped; in a declare-styleable they become local attributes
named android_X, so that the libraries' R.styleable fields stand and read as unset, as on API 29.
An attribute that an earlier library defines keeps that definition (the support library and
AndroidX define many of the same names). The support library's layouts that an AndroidX library
also defines are renamed supportlib_X (with the support libraries' @layout references), so that
each keeps its own; android.sh points the support packages' R.layout.X at them.
"""
import glob, os, re, shutil, sys

known = set(open(sys.argv[1]).read().split())
out = sys.argv[2]
dirs = [d for d in sys.argv[3:] if os.path.isdir(d)]

def support(d):
    manifest = os.path.join(os.path.dirname(d.rstrip("/")), "AndroidManifest.xml")
    return re.search(r'package="android\.(support|arch)', open(manifest, encoding="utf-8").read())

def layouts(ds):
    return {os.path.splitext(f)[0] for d in ds for r in glob.glob(os.path.join(d, "layout*")) for f in os.listdir(r)}

renamed = layouts(d for d in dirs if support(d)) & layouts(d for d in dirs if not support(d))

def unknown(name):
    return name not in known

macros = {}
for d in dirs:
    for root, _, files in os.walk(d):
        for f in files:
            if f.endswith(".xml") and os.path.basename(root).startswith("values"):
                text = open(os.path.join(root, f), encoding="utf-8").read()
                macros.update(re.findall(r'<macro name="([^"]+)">(.*?)</macro>', text, re.S))

locals_ = set()
defined, defining = set(), set()
ATTR = r'<attr\b[^>]*?name="([^"]+)"[^>]*?(?:/>|>.*?</attr>)'

def redefines(match, top=False):
    name, text = match.group(1), match.group(0)
    if name.startswith("android:") or not top and not re.search(r'format=|<enum|<flag', text):
        return False
    defining.add(name)
    return name in defined

def styleable(text):
    return re.sub(ATTR, lambda m: '<attr name="%s"/>' % m.group(1) if redefines(m) else m.group(0),
                  text, flags=re.S)

def local(match):
    name = match.group(1)
    if not unknown(name):
        return match.group(0)
    locals_.add(name)
    return '<attr name="android_%s"/>' % name

for i, d in enumerate(dirs):
    old = support(d)
    dest = os.path.join(out, "%03d-%s" % (i, os.path.basename(os.path.dirname(d.rstrip("/")))), "res")
    shutil.rmtree(dest, ignore_errors=True)
    for root, _, files in os.walk(d):
        rel = os.path.relpath(root, d)
        os.makedirs(os.path.join(dest, rel), exist_ok=True)
        for f in files:
            src, dst = os.path.join(root, f), os.path.join(dest, rel, f)
            if old and rel.startswith("layout") and os.path.splitext(f)[0] in renamed:
                dst = os.path.join(dest, rel, "supportlib_" + f)
            if re.search(r"-v(\d+)", rel) and int(re.search(r"-v(\d+)", rel).group(1)) > 29:
                continue
            if not f.endswith(".xml"):
                shutil.copyfile(src, dst)
                continue
            text = open(src, encoding="utf-8").read()
            text = re.sub(r'<macro name="[^"]+">.*?</macro>\s*', "", text, flags=re.S)
            text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
            if old:
                text = re.sub(r'@layout/(\w+)', lambda m: "@layout/supportlib_" + m.group(1)
                              if m.group(1) in renamed else m.group(0), text)
            text = re.sub(r'<attr\b[^>]*name="android:(\w+)"[^>]*/>', local, text)
            text = re.sub(r'\s*<item name="android:(\w+)">.*?</item>',
                          lambda m: "" if unknown(m.group(1)) else m.group(0), text, flags=re.S)
            text = re.sub(r'\s+android:(\w+)="[^"]*"',
                          lambda m: "" if unknown(m.group(1)) else m.group(0), text)
            if not rel.startswith("values"):
                text = text.replace('"@id/', '"@+id/')
            else:
                parts = re.split(r'(<declare-styleable\b.*?</declare-styleable>)', text, flags=re.S)
                text = "".join(styleable(p) if p.startswith("<declare-styleable") else
                               re.sub(ATTR, lambda m: "" if redefines(m, True) else m.group(0), p, flags=re.S)
                               for p in parts)
            open(dst, "w", encoding="utf-8").write(text)
    defined |= defining
    print(dest)

dest = os.path.join(out, "999-framework", "res", "values")
os.makedirs(dest, exist_ok=True)
with open(os.path.join(dest, "attrs.xml"), "w") as f:
    f.write("<resources>\n")
    for name in sorted(locals_):
        f.write('  <attr name="android_%s" format="reference|string|color|dimension|boolean|integer|float|fraction"/>\n' % name)
    f.write("</resources>\n")
print(os.path.dirname(dest))
