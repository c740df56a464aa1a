#!/usr/bin/env python3
"""Development helper (the build does not run it): recomputes README.md's list of files not built.
It compiles every file, leaves out each file with a compile error (its unresolved names as the reason),
and repeats until the rest compiles. Files whose reason was written by hand, and files named on the
command line, stay out as they are (e.g. a file left out on purpose). Usage: tools/not-built.py [path ...]   (run from the checkout)"""
import collections, os, re, subprocess, sys

GEN = os.path.abspath('target/generated-sources/app') + '/'
readme = open('README.md').read()
head, _, rest = readme.partition('\n## Not built\n')
intro = rest.split('\n- `')[0]
old = dict(re.findall(r'^- `([^`]+)`: (.*)$', rest, re.M))
excluded = {f: r for f, r in old.items() if not r.startswith(('unresolved:', 'compile errors:'))}  # reasons written by hand stay
excluded.update({f: old.get(f, 'left out on purpose') for f in sys.argv[1:]})

def write():
    body = ''.join(f'- `{f}`: {r}\n' for f, r in sorted(excluded.items()))
    open('README.md', 'w').write(head + '\n## Not built\n' + intro.rstrip('\n') + '\n\n' + body)

def source(p):
    rel = p[len(GEN):]
    return next((b + rel for b in ('src/main/java/', 'stubs/src/') if os.path.exists(b + rel)), None)

while True:
    write()
    r = subprocess.run(['mvn', '-B', '-o', 'compile'], capture_output=True, text=True)
    if r.returncode == 0: break
    errs = collections.defaultdict(list)
    lines = r.stdout.splitlines()
    for i, l in enumerate(lines):
        m = re.match(r'\[ERROR\] (?:file://)?(/\S+?\.(?:kt|java))(?::\d+:\d+|:\[\d+,\d+\]) (.*)', l)
        if m:
            nxt = lines[i + 1] if i + 1 < len(lines) else ''
            errs[m.group(1)].append(m.group(2) + (' ' + nxt.split('symbol:')[1].strip() if 'symbol:' in nxt else ''))
    added = 0
    for p, msgs in errs.items():
        s = source(p)
        if s is None or s in excluded: continue
        names = []
        for msg in msgs:
            m = re.search(r"Unresolved reference '([^']+)'|cannot find symbol \w+ (\w+)|package (\S+) does not exist", msg)
            n = m and next(g for g in m.groups() if g)
            if n and n not in names: names.append(n)
        excluded[s] = 'unresolved: ' + ', '.join(names[:6]) if names else 'compile errors: ' + msgs[0][:80]
        added += 1
    if not added: sys.exit(r.stdout[-3000:])
    print(len(excluded), 'left out', flush=True)
