#!/usr/bin/env python3
# Dev-time helper (not run by the build): computes the flat, explicit dependency closure that
# pom.xml lists, because Maven can't resolve Google's AndroidX/Material POMs transitively.
# Gradle-like semantics: highest requested version wins, Gradle-published POMs' dependencyManagement
# acts as constraints, KMP roots are replaced by their -android (preferred) or -jvm variant
# (from the .module file). POMs/.module files are fetched by Maven itself (throw-away pom,
# one `mvn dependency:resolve` per BFS layer) and read from the local repository. A requested version
# whose POM the repository doesn't serve is skipped for the next highest requested one ('# not served').
# Usage: tools/aar_closure.py G:A:V... [--test G:A:V...]   prints "group artifact version type [test]".
import json, os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET

REPO = os.environ.get('M2_REPO', os.path.expanduser('~/.m2/repository'))
MVN = os.environ.get('MVN', 'mvn')
EXCL = '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'
tried, pending = set(), set()   # (g, a, v, ext) already requested from Maven / still to request


def path(g, a, v, ext):
    return os.path.join(REPO, *g.split('.'), a, v, f'{a}-{v}.{ext}')


def fetch_pending():
    """Fetch all pending POM/.module files with one Maven run (missing ones are simply absent)."""
    todo = sorted(pending - tried)
    pending.clear()
    if not todo:
        return False
    tried.update(todo)
    deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                   f'<type>{e}</type>{EXCL}</dependency>\n' for g, a, v, e in todo)
    with tempfile.TemporaryDirectory() as d:
        with open(os.path.join(d, 'pom.xml'), 'w') as f:
            f.write('<project><modelVersion>4.0.0</modelVersion><groupId>tmp</groupId><artifactId>closure</artifactId>'
                    f'<version>1</version><dependencies>\n{deps}</dependencies></project>\n')
        print(f'# fetching {len(todo)} files', file=sys.stderr)
        subprocess.run([MVN, '-B', '-q', '-f', os.path.join(d, 'pom.xml'), f'-Dmaven.repo.local={REPO}',
                        'org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve'],
                       stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    return True


def need(g, a, v, ext):
    """Path of the file if present locally; otherwise queue it (once) and return None."""
    p = path(g, a, v, ext)
    if os.path.exists(p):
        return p
    if (g, a, v, ext) not in tried:
        pending.add((g, a, v, ext))
    return None


def vkey(v):
    """Gradle-like version ordering key."""
    special = {'dev': -1, 'alpha': 1, 'a': 1, 'beta': 2, 'b': 2, 'milestone': 3, 'm': 3, 'rc': 4, 'cr': 4,
               'snapshot': 5, 'final': 6, 'ga': 6, 'release': 6, 'sp': 7}
    key = []
    for t in re.findall(r'\d+|[a-zA-Z]+', v):
        key.append((2, int(t), '') if t.isdigit() else (0, special.get(t.lower(), 0), t.lower()))
    return key + [(1, 0, '')]   # end marker: below any numeric part, above any qualifier


UNSERVED = set()   # (g, a, v) whose POM Maven could not fetch


def pick(versions, ga):
    """Highest of the requested versions that is served (Gradle: highest wins; unserved ones skipped)."""
    ok = [v for v in versions if (*ga, v) not in UNSERVED]
    return max(ok, key=vkey) if ok else None


def clean_version(v):
    """'[1.7.0]', '[1.7.0,1.7.0]', '[1.0,2.0)' -> lower bound / pinned version."""
    v = v.strip()
    if v[:1] in '[(':
        return v.strip('[]()').split(',')[0].strip() or v.strip('[]()').split(',')[1].strip()
    return v


POMS, MODS = {}, {}


def pom(g, a, v):
    """Parsed POM (dict); None if not fetched yet; False if the repository does not serve it."""
    if (g, a, v) in POMS:
        return POMS[g, a, v]
    p = need(g, a, v, 'pom')
    if p is None:
        return False if (g, a, v, 'pom') in tried else None
    text = open(p, encoding='utf-8').read()
    root = ET.fromstring(re.sub(r'\sxmlns="[^"]+"', '', text, count=1))
    t = lambda e, k, d=None: (e.findtext(k) or d or '').strip()
    props, dm, par = {'project.version': v, 'version': v, 'project.groupId': g}, {}, root.find('parent')
    if par is not None:
        pp = pom(t(par, 'groupId'), t(par, 'artifactId'), t(par, 'version'))
        if pp is None:
            return None
        if pp is False:
            sys.exit(f'error: parent POM of {g}:{a}:{v} not served')
        props.update(pp['props'])
        dm.update(pp['dm'])
        props['project.parent.version'] = t(par, 'version')
    props.update({e.tag: (e.text or '').strip() for e in root.findall('properties/*')})
    props.update({'project.version': v, 'version': v})
    sub = lambda s: re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s)
    own = {}
    for d in root.findall('dependencyManagement/dependencies/dependency'):
        if t(d, 'scope') != 'import' and t(d, 'version'):
            own[sub(t(d, 'groupId')), sub(t(d, 'artifactId'))] = clean_version(sub(t(d, 'version')))
    dm.update(own)
    deps = []
    for d in root.findall('dependencies/dependency'):
        if t(d, 'scope', 'compile') not in ('compile', 'runtime') or t(d, 'optional') == 'true':
            continue
        dg, da = sub(t(d, 'groupId')), sub(t(d, 'artifactId'))
        dv = clean_version(sub(t(d, 'version'))) if t(d, 'version') else dm.get((dg, da))
        if not dv or '${' in dv:
            print(f'# WARNING: no version for {dg}:{da} in {g}:{a}:{v}', file=sys.stderr)
            continue
        deps.append((dg, da, dv))
    rel = root.find('distributionManagement/relocation')
    gradle = 'published-with-gradle-metadata' in text
    POMS[g, a, v] = info = dict(
        packaging=t(root, 'packaging', 'jar'), deps=deps, props=props, dm=dm, gradle=gradle,
        constraints=own if gradle else {},
        relocation=rel is not None and (t(rel, 'groupId', g), t(rel, 'artifactId', a), t(rel, 'version', v)))
    return info


def redirect(g, a, v):
    """KMP root -> (g, a, v) of its -android/-jvm variant; 'empty' if no variant has files (e.g.
    kotlin-stdlib-common 2.x); False if an ordinary artifact; None if .module not fetched yet."""
    if (g, a, v) not in MODS:
        p = need(g, a, v, 'module')
        if p is None and (g, a, v, 'module') not in tried:
            return None
        MODS[g, a, v] = False
        if p:
            variants = json.load(open(p, encoding='utf-8')).get('variants', [])
            for plat in ('androidJvm', 'jvm'):
                at = [x['available-at'] for x in variants if 'available-at' in x and
                      x.get('attributes', {}).get('org.jetbrains.kotlin.platform.type') == plat]
                if at:
                    MODS[g, a, v] = (at[0]['group'], at[0]['module'], at[0]['version'])
                    break
            else:
                if variants and not any(x.get('files') or 'available-at' in x for x in variants):
                    MODS[g, a, v] = 'empty'
    return MODS[g, a, v]


def closure(main_roots, test_roots=()):
    """Walk main and test roots; each pass picks versions from the previous pass's requests plus its own
    (so requests of superseded versions drop out). Repeat (fetching per BFS layer) until stable."""
    prev = {}
    for _ in range(100):
        new, orders, incomplete = {}, [], False
        for roots in (main_roots, test_roots):
            seen, order, queue = set(), [], [tuple(r) for r in roots]
            while queue:
                g, a, v = queue.pop(0)
                new.setdefault((g, a), set()).add(v)
                if (g, a) in seen:
                    continue
                seen.add((g, a))
                cand = prev.get((g, a), set()) | new[g, a]
                while (v := pick(cand, (g, a))) and (info := pom(g, a, v)) is False:
                    UNSERVED.add((g, a, v))
                if not v:
                    sys.exit(f'error: no requested version of {g}:{a} is served: {sorted(cand)}')
                nxt = info and (info['relocation'] or (info['gradle'] and redirect(g, a, v)))
                if nxt is None:
                    incomplete = True
                    continue
                if nxt and nxt not in ('empty', (g, a, v)):
                    edges = [nxt]
                else:
                    if nxt != 'empty':
                        order.append((g, a))
                    edges = info['deps']
                for (cg, ca), cv in info['constraints'].items():   # constraints apply to modules in the graph
                    if (cg, ca) in new or (cg, ca) in prev:
                        new.setdefault((cg, ca), set()).add(cv)
                queue += edges
            orders.append(order)
        if incomplete and not fetch_pending():
            sys.exit('error: some POMs could not be fetched')
        if not incomplete and new == prev:
            return orders[0], orders[1], new
        prev = new
    sys.exit('error: versions do not converge')


def main(argv):
    test = argv[argv.index('--test') + 1:] if '--test' in argv else []
    main_roots = [r.split(':')[:3] for r in (argv[:argv.index('--test')] if test else argv)]
    test_roots = [r.split(':')[:3] for r in test]
    reqs_main = closure(main_roots)[2]
    m, t, reqs = closure(main_roots, test_roots)
    best = {ga: pick(reqs[ga], ga) for ga in m + t}
    for g, a, v in sorted(UNSERVED):
        if v in reqs.get((g, a), ()) and vkey(v) > vkey(pick(reqs[g, a], (g, a))):
            print(f'# not served: {g}:{a}:{v}, using {pick(reqs[g, a], (g, a))}')
    for ga in m:
        if ga in reqs_main and best[ga] != pick(reqs_main[ga], ga):
            print(f'# test roots raise {ga[0]}:{ga[1]} {pick(reqs_main[ga], ga)} -> {best[ga]}')
    for ga, scope in [(x, '') for x in m] + [(x, ' test') for x in t if x not in set(m)]:
        info = POMS[ga[0], ga[1], best[ga]]
        typ = 'aar' if info['packaging'] == 'aar' else 'jar'
        print(f'{ga[0]} {ga[1]} {best[ga]} {typ}{scope}')


if __name__ == '__main__':
    main(sys.argv[1:])
