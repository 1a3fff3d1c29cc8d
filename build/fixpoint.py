#!/usr/bin/env python3
"""Development tool: finds the largest set of first-commit sources that compile, by running the Maven
compile and dropping the files with errors until none is left; writes build/excluded-sources.txt.
Usage: python3 build/fixpoint.py [--start-from-current] [--keep-out FILE...]
(--start-from-current: begin from the files the list now lets in; default: every file)"""
import os, re, subprocess, sys
os.chdir(subprocess.run(['git', 'rev-parse', '--show-toplevel'], capture_output=True, text=True).stdout.strip())
allf = sorted('src/main/java/' + os.path.relpath(os.path.join(r, f), 'src/main/java')
              for r, _, fs in os.walk('src/main/java') for f in fs if f.endswith(('.java', '.kt')))
excluded_now = set(l.split()[0] for l in open('build/excluded-sources.txt') if l.strip() and not l.startswith('#'))
keep_out = set()
if '--keep-out' in sys.argv:
    keep_out = set(sys.argv[sys.argv.index('--keep-out') + 1:])
if '--start-from-current' in sys.argv:
    included = [f for f in allf if f not in excluded_now]
else:
    included = [f for f in allf if '.2.' not in f]
included = [f for f in included if f not in keep_out]

pat_j = re.compile(r'\[ERROR\] (/\S+?\.(?:java|kt)):\[(\d+)')
pat_k = re.compile(r'file://(/\S+?\.kt):(\d+)')
rnd = 0
while True:
    rnd += 1
    inc = set(included)
    with open('build/excluded-sources.txt', 'w') as f:
        for x in allf:
            if x not in inc:
                f.write(x + '\n')
    r = subprocess.run(['mvn', '-o', '-B', '-q', 'compile'], capture_output=True, text=True)
    out = r.stdout + r.stderr
    open(f'/tmp/fixpoint-{rnd}.log', 'w').write(out)
    bad = set()
    for m in pat_j.finditer(out):
        bad.add(m.group(1))
    for m in pat_k.finditer(out):
        bad.add(m.group(1))
    mapped = set(); other = set()
    for b in bad:
        m = re.search(r'/target/generated-sources/app/(.*)$', b)
        if m:
            mapped.add('src/main/java/' + m.group(1))
        else:
            other.add(b)
    print(f'round {rnd}: rc={r.returncode} included={len(included)} failing={len(mapped)} other={len(other)}', flush=True)
    if other:
        print('errors outside src/main/java (fix these first):', sorted(other)[:20])
        print(out[-3000:])
        break
    if r.returncode == 0:
        break
    if not mapped:
        print(out[-3000:]); break
    included = [f for f in included if f not in mapped]
print('included', len(included))
