#!/usr/bin/env python3
"""Development helper (the build does not run it): walks the POMs of the given Android libraries and
prints a flat <dependency> list for pom.xml, every module pinned at the highest version asked for,
with <type>aar</type> where the POM's packaging says so and <exclusions>*:*</exclusions> on each.
Maven can't take these graphs as published (Gradle POMs list AARs without a type, androidx pins
siblings with exact ranges, nearest-wins picks old versions).
Usage: tools/aar-deps.py [-p g:a:v]... [-x g:a]... g:a:v ...   (-p pins a version, -x leaves a module out)"""
import os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET

REPO = os.path.expanduser('~/.m2/repository')
pins, skip, roots = {}, set(), []
args = sys.argv[1:]
while args:
    a = args.pop(0)
    if a == '-p': g, n, v = args.pop(0).split(':'); pins[(g, n)] = v
    elif a == '-x': skip.add(tuple(args.pop(0).split(':')))
    else: roots.append(tuple(a.split(':')))

def path(g, a, v): return os.path.join(REPO, *g.split('.'), a, v, f'{a}-{v}.pom')

def fetch(coords):
    coords = [c for c in coords if not os.path.exists(path(*c))]
    if not coords: return
    deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>pom</type>'
                   f'<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
                   for g, a, v in coords)
    d = tempfile.mkdtemp()
    open(os.path.join(d, 'pom.xml'), 'w').write(f'<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId>'
        f'<artifactId>x</artifactId><version>1</version><packaging>pom</packaging><dependencies>{deps}</dependencies></project>')
    r = subprocess.run(['mvn', '-q', '-B', 'dependency:resolve'], cwd=d, capture_output=True, text=True)
    if r.returncode:
        missing = [c for c in coords if not os.path.exists(path(*c))]
        print('not served:', missing, file=sys.stderr)

def strip(t): return t.split('}', 1)[-1]

def load(g, a, v, depth=0):
    p = path(g, a, v)
    if not os.path.exists(p): fetch([(g, a, v)])
    if not os.path.exists(p): return None
    root = ET.parse(p).getroot()
    for e in root.iter(): e.tag = strip(e.tag)
    props = {'project.version': v, 'project.groupId': g, 'pom.version': v}
    parent = root.find('parent')
    pdeps = {}
    if parent is not None and depth < 5:
        pg, pa, pv = (parent.findtext(x) for x in ('groupId', 'artifactId', 'version'))
        pp = load(pg, pa, pv, depth + 1)
        if pp: props.update(pp['props']); pdeps = pp['managed']
        props['project.parent.version'] = pv
    for e in (root.find('properties') or []): props[e.tag] = (e.text or '').strip()
    def sub(s):
        for _ in range(5): s = re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s or '')
        return s
    managed = dict(pdeps)
    for d in root.findall('dependencyManagement/dependencies/dependency'):
        managed[(sub(d.findtext('groupId')), sub(d.findtext('artifactId')))] = sub(d.findtext('version'))
    deps = []
    for d in root.findall('dependencies/dependency'):
        if (d.findtext('scope') or 'compile') not in ('compile', 'runtime') or d.findtext('optional') == 'true': continue
        dg, da = sub(d.findtext('groupId')), sub(d.findtext('artifactId'))
        dv = sub(d.findtext('version')) or managed.get((dg, da), '')
        dv = re.sub(r'^[\[(]([^,\])]*).*$', r'\1', dv)
        deps.append((dg, da, dv))
    return {'props': props, 'managed': managed, 'deps': deps, 'packaging': sub(root.findtext('packaging')) or 'jar'}

def vkey(v): return [(0, int(x)) if x.isdigit() else (-1, x) for x in re.split(r'[.-]', v)]

chosen, graph = {}, {}
todo = list(roots)
while todo:
    fetch([c for c in todo if (c[0], c[1]) not in pins])
    nxt = []
    for g, a, v in todo:
        if (g, a) in skip: continue
        v = pins.get((g, a), v)
        if (g, a) in chosen and vkey(chosen[(g, a)]) >= vkey(v): continue
        chosen[(g, a)] = v
        info = load(g, a, v)
        if info is None: continue
        graph[(g, a)] = info
        nxt += info['deps']
    todo = nxt
order, seen = [], set()
def visit(k):
    if k in seen or k not in graph: return
    seen.add(k)
    for d in graph[k]['deps']: visit((d[0], d[1]))
    order.append(k)
for k in list(graph): visit(k)
for g, a in reversed(order):
    if g == 'org.jetbrains.kotlin': continue
    t = '<type>aar</type>' if graph[(g, a)]['packaging'] == 'aar' else ''
    print(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{chosen[(g, a)]}</version>{t}'
          f'<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')
