#!/usr/bin/env python3
"""Writes the view-binding classes from the layouts, as the Android build does.

  viewbinding.py <res dir> <compiled sources dir> <output dir> <binding package> <R package>

For res/layout*/name_of_layout.xml it writes <binding package>.NameOfLayoutBinding with a field for
every view that has an android:id (camel case of the id, typed by the view's class; an <include>
with an id is typed by the included layout's binding), getRoot(), inflate(...) and bind(View).
A layout whose custom views are not among the compiled sources yet gets no binding, so a layout
never breaks the build before its views come in.
"""
import os
import re
import sys
import xml.etree.ElementTree as ET

ANDROID = '{http://schemas.android.com/apk/res/android}'
PLAIN = {'View', 'ViewGroup', 'ViewStub', 'SurfaceView', 'TextureView', 'WebView'}
WIDGETS = 'android.widget.'


def camel(name, upper):
    parts = [p for p in re.split(r'[_\W]+', name) if p]
    s = ''.join(p[:1].upper() + p[1:] for p in parts)
    return s if upper else s[:1].lower() + s[1:]


def view_class(tag, node):
    if tag == 'view':
        tag = node.get('class', 'android.view.View')
    if '.' in tag:
        return tag
    if tag in PLAIN:
        return ('android.webkit.' if tag == 'WebView' else 'android.view.') + tag
    return WIDGETS + tag


def main():
    res, compiled, out, pkg, rpkg = sys.argv[1:6]
    layouts = {}
    for d in sorted(os.listdir(res)):
        if d == 'layout' or d.startswith('layout-'):
            for f in sorted(os.listdir(os.path.join(res, d))):
                if f.endswith('.xml'):
                    layouts.setdefault(f[:-4], os.path.join(res, d, f))

    declared = set()
    for top, _, files in os.walk(compiled):
        for f in files:
            if f.endswith(('.kt', '.java')):
                text = open(os.path.join(top, f), encoding='utf-8', errors='replace').read()
                m = re.search(r'^\s*package\s+([\w.]+)', text, re.M)
                for c in re.findall(r'\b(?:class|object|interface)\s+(\w+)', text):
                    declared.add((m.group(1) + '.' if m else '') + c)

    def present(cls):
        if cls.startswith(('android.', 'androidx.', 'com.google.android.', 'de.hdodenhof.', 'com.prolificinteractive.')):  # libraries
            return True
        parts = cls.split('.')
        return cls in declared or '.'.join(parts[:-2] + parts[-1:]) in declared  # Outer.Inner

    parsed = {}
    for name, path in layouts.items():
        try:
            parsed[name] = ET.parse(path).getroot()
        except ET.ParseError as e:
            sys.exit('viewbinding: %s: %s' % (path, e))

    ok = {}

    def usable(name, seen=()):
        if name in ok:
            return ok[name]
        if name not in parsed or name in seen:
            return False
        good = True
        for node in parsed[name].iter():
            tag = node.tag
            if tag == 'include':
                inc = (node.get('layout') or '').split('/')[-1]
                if not usable(inc, seen + (name,)):
                    good = False
            elif tag not in ('merge', 'requestFocus', 'tag', 'fragment', 'data', 'layout'):
                if not present(view_class(tag, node)):
                    good = False
        ok[name] = good
        return good

    pdir = os.path.join(out, *pkg.split('.'))
    os.makedirs(pdir, exist_ok=True)
    for old in os.listdir(pdir):
        os.remove(os.path.join(pdir, old))
    written = 0
    for name, root in parsed.items():
        if not usable(name):
            continue
        cls = camel(name, True) + 'Binding'
        merge = root.tag == 'merge'
        root_type = 'android.view.View' if merge else view_class(root.tag, root)
        fields = []
        seen = set()
        for node in root.iter():
            vid = node.get(ANDROID + 'id')
            if not vid or node.tag in ('fragment', 'requestFocus'):
                continue
            idn = vid.split('/')[-1]
            if idn in seen:
                continue
            seen.add(idn)
            if node.tag == 'include':
                inc = node.get('layout').split('/')[-1]
                fields.append((camel(idn, False), pkg + '.' + camel(inc, True) + 'Binding', idn, inc))
            else:
                fields.append((camel(idn, False), view_class(node.tag, node), idn, None))
        lines = ['package %s;' % pkg, '',
                 '// Made by scripts/viewbinding.py from res/layout/%s.xml' % name,
                 'public final class %s implements androidx.viewbinding.ViewBinding {' % cls,
                 '  private final %s rootView;' % root_type]
        for f, t, _, _ in fields:
            lines.append('  public final %s %s;' % (t, f))
        lines.append('  private %s(%s) {' % (cls, ', '.join(['%s rootView' % root_type] + ['%s %s' % (t, f) for f, t, _, _ in fields])))
        lines.append('    this.rootView = rootView;')
        for f, _, _, _ in fields:
            lines.append('    this.%s = %s;' % (f, f))
        lines.append('  }')
        lines.append('  @Override public %s getRoot() { return rootView; }' % root_type)
        if merge:
            lines.append('  public static %s inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent) {' % cls)
            lines.append('    if (parent == null) throw new NullPointerException("parent");')
            lines.append('    inflater.inflate(%s.R.layout.%s, parent);' % (rpkg, name))
            lines.append('    return bind(parent);')
            lines.append('  }')
        else:
            lines.append('  public static %s inflate(android.view.LayoutInflater inflater) { return inflate(inflater, null, false); }' % cls)
            lines.append('  public static %s inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {' % cls)
            lines.append('    android.view.View root = inflater.inflate(%s.R.layout.%s, parent, false);' % (rpkg, name))
            lines.append('    if (attachToParent) parent.addView(root);')
            lines.append('    return bind(root);')
            lines.append('  }')
        lines.append('  public static %s bind(android.view.View rootView) {' % cls)
        args = ['(%s) rootView' % root_type]
        for f, t, idn, inc in fields:
            if inc:
                lines.append('    android.view.View %sView = rootView.findViewById(%s.R.id.%s);' % (f, rpkg, idn))
                lines.append('    %s %s = %sView == null ? null : %s.bind(%sView);' % (t, f, f, t, f))
            else:
                lines.append('    %s %s = rootView.findViewById(%s.R.id.%s);' % (t, f, rpkg, idn))
            args.append(f)
        lines.append('    return new %s(%s);' % (cls, ', '.join(args)))
        lines.append('  }')
        lines.append('}')
        with open(os.path.join(pdir, cls + '.java'), 'w') as h:
            h.write('\n'.join(lines) + '\n')
        written += 1
    print('viewbinding: %d of %d layouts' % (written, len(parsed)))


if __name__ == '__main__':
    main()
